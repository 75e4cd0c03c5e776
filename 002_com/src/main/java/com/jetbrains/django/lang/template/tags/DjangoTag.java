package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Base PSI element for template tags. DjangoTemplateVisitor gets visitTag and any other visitor
 * gets visitElement. Subclasses override accept to route to a more specific visit method.
 */
public class DjangoTag extends DjangoElementImpl {
  public DjangoTag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitTag(this);
    } else {
      visitor.visitElement(this);
    }
  }

  @Override
  public String toString() {
    return "DjangoTag";
  }
}
