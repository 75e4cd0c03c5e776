package com.jetbrains.jinja2.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the template PSI elements: a wrapper over the element's AST node that Jinja2 template visitors see
 * through visitDjangoElement.
 */
public class Jinja2ElementImpl extends ASTWrapperPsiElement {
  public Jinja2ElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Has no name by default; subclasses that declare a name override this.
   */
  public String getName() {
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitDjangoElement(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
