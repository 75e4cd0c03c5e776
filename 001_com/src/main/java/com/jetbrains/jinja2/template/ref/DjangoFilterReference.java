/*
 * Resolves a filter name in a template to its definition through the tag library for the element,
 * supplies filter completions for the containing file, and renames by swapping in a generated
 * filter-name element.
 */
package com.jetbrains.jinja2.template.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.jinja2.model.TemplateLanguageTagLibrary;
import com.jetbrains.jinja2.ref.Jinja2Reference;
import com.jetbrains.jinja2.template.Jinja2TemplateElementGenerator;
import com.jetbrains.jinja2.template.psi.Jinja2TemplatePsiUtil;
import com.jetbrains.jinja2.template.psi.impl.Jinja2FilterNameImpl;

import org.jetbrains.annotations.NotNull;

public class DjangoFilterReference extends Jinja2Reference {
  public DjangoFilterReference(Jinja2FilterNameImpl filterName) {
    super(filterName);
  }

  @Override
  public PsiElement resolve() {
    TemplateLanguageTagLibrary library = TagLibrary.getTagLibrary(getElement());
    if (library == null) {
      return null;
    }
    // The filter is looked up by the element's full text, in the context of its containing
    // template file; with no library there is nothing to resolve.
    return library.resolveFilter(Jinja2TemplatePsiUtil.getContainingFile(getElement()), getElement().getText());
  }

  @Override
  public Object @NotNull [] getVariants() {
    LookupElement[] filterLookUpElements = TagLibrary.getFilterLookUpElements(Jinja2TemplatePsiUtil.getContainingFile(getElement()));
    return filterLookUpElements;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // replace returns the element actually inserted, and that element is handed back as the result
    // of the rename.
    return this.getElement().replace(Jinja2TemplateElementGenerator.Companion.getInstance(this.getElement().getProject()).createFilterName(newElementName));
  }
}
