/*
 * PSI of one "<type:name>" argument: a thin wrapper over its ARG_DEFINITION node. It finds the
 * name and the optional type among the node's direct children.
 */
package com.jetbrains.django.urlPathLanguage.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathTypes;
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition;
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoUrlPathArgDefinitionImpl extends ASTWrapperPsiElement implements DjangoUrlPathArgDefinition {
  public DjangoUrlPathArgDefinitionImpl(ASTNode node) {
    super(node);
  }

  /**
   * The name is the definition's own LITERAL token; the type's literal sits inside the type node.
   */
  @Override
  @NotNull
  public PsiElement getArgName() {
    return findNotNullChildByType(DjangoUrlPathTypes.LITERAL);
  }

  @Override
  @Nullable
  public DjangoUrlPathArgType getArgType() {
    // Null for "<pk>", where the parser made no ARG_TYPE node. The cast holds because Factory maps
    // ARG_TYPE nodes to DjangoUrlPathArgTypeImpl.
    return (DjangoUrlPathArgType)findChildByType(DjangoUrlPathTypes.ARG_TYPE);
  }
}
