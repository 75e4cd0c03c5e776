package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Base PSI element for template tags. Jinja2TemplateVisitor gets visitTag and any other visitor
 * gets visitElement. Subclasses override accept to route to a more specific visit method.
 */
public class Jinja2Tag extends Jinja2ElementImpl {
  public Jinja2Tag(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitTag(this);
    } else {
      visitor.visitElement(this);
    }
  }

  /**
   * Fixed name for debug output; subclasses such as Jinja2IfTag return their own.
   */
  @Override
  public String toString() {
    return "Jinja2Tag";
  }
}
