/*
 * PSI of the converter part of an argument. It wraps the ARG_TYPE node, which the parser builds
 * around a single LITERAL token.
 */
package com.jetbrains.django.urlPathLanguage.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathTypes;
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgType;
import org.jetbrains.annotations.NotNull;

public class DjangoUrlPathArgTypeImpl extends ASTWrapperPsiElement implements DjangoUrlPathArgType {
  public DjangoUrlPathArgTypeImpl(ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public PsiElement getLiteral() {
    // Never null here: the parser opens an ARG_TYPE marker only on a LITERAL followed by a colon.
    return findNotNullChildByType(DjangoUrlPathTypes.LITERAL);
  }
}
