/*
 * Composite node for a template tag of type XML_TAG whose name comes from a Jinja2 tag-name child;
 * renaming rewrites that child, and visiting prefers the Jinja2 visitor callback when one is
 * available.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.jinja2.Jinja2TemplateUtil;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTagElementImpl extends CompositePsiElement implements PsiNamedElement {
  public DjangoTagElementImpl() {
    super(Jinja2TemplateElementTypes.XML_TAG);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Only a Jinja2TemplateVisitor has visitDjangoTagElement; every other visitor falls back to
    // visitElement.
    if (visitor instanceof Jinja2TemplateVisitor)
      ((Jinja2TemplateVisitor)visitor).visitDjangoTagElement(this);
    else 
      visitor.visitElement(this);
  }

  @NonNls
  public String getName() {
    // The name is derived from the tag name, so it is null whenever getTagName returns null.
    return getTagName();
  }

  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Only a direct child of type Jinja2TagNameImpl is used; without one the rename does nothing
    // and the element is returned unchanged.
    Jinja2TagNameImpl tagName = PsiTreeUtil.getChildOfType(this, Jinja2TagNameImpl.class);
    // The element returned by the child's setName then replaces that child in the tree.
    if (tagName != null)
      tagName.replace(tagName.setName(name));

    // Returns this tag element, not the replaced name child.
    return this;
  }

  @Nullable
  public String getTagName() {
    return Jinja2TemplateUtil.getTagName(this);
  }
}
