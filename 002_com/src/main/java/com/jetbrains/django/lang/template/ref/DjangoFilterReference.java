/*
 * Resolves a Django template filter name through the tag library found for the element and offers
 * the filter lookup elements that TagLibrary supplies for the containing file; renaming swaps the
 * name element for a freshly generated one.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoFilterNameImpl;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.model.TemplateLanguageTagLibrary;
import com.jetbrains.python.BaseReference;

import org.jetbrains.annotations.NotNull;

public class DjangoFilterReference extends BaseReference {
  public DjangoFilterReference(DjangoFilterNameImpl filterName) {
    super(filterName);
  }

  @Override
  public PsiElement resolve() {
    final TemplateLanguageTagLibrary library = TagLibrary.getTagLibrary(myElement);
    // With no tag library for the element the filter cannot resolve, and null is returned.
    if (library == null) return null;
    return library.resolveFilter(DjangoTemplatePsiUtil.getContainingFile(myElement), myElement.getText());
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final LookupElement[] filterLookUpElements = TagLibrary.getFilterLookUpElements(DjangoTemplatePsiUtil.getContainingFile(myElement));
    return filterLookUpElements;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Builds a new filter-name element with the project's generator and returns whatever replace()
    // gives back in place of the old element.
    return myElement.replace(DjangoTemplateElementGenerator.getInstance(myElement.getProject()).createFilterName(newElementName));
  }
}
