/*
 * Supplies file references for Python string literals that name templates. The element must be a
 * string literal for which Django is present, and the template manager must judge it a template
 * reference. The references of the file reference set built from the quoted literal are then
 * returned.
 */
package com.jetbrains.django.ref;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceSet;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import org.jetbrains.annotations.NotNull;

/**
 * Template-name strings of views (render, render_to_response, get_template, template_name= ...): references to the
 * template files, found in the template folders of the module.
 */
public class DjangoTemplateReferenceProvider extends PsiReferenceProvider {
  @Override
  public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // The cheap type and facet checks come first; every rejected element yields the empty array,
    // never null.
    if (!(element instanceof PyStringLiteralExpression) || !DjangoFacet.isPresent(element)) return PsiReference.EMPTY_ARRAY;
    if (!DjangoTemplateManager.isTemplateReference((PyStringLiteralExpression)element)) return PsiReference.EMPTY_ARRAY;
    return DjangoTemplateFileReferenceSet.fromQuotedStringLiteral(element).getAllReferences();
  }
}
