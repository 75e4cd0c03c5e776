/*
 * Supplies references for Django queryset field-name strings, handing out one
 * DjangoFieldNamesReference when DjangoFieldNamesReference.isAllowed accepts the element and none
 * otherwise. It keeps no state, so a single shared INSTANCE is used and the private constructor
 * blocks others.
 */
package com.jetbrains.django.model.fieldsAsArguments;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import org.jetbrains.annotations.NotNull;

public final class DjangoFieldNamesReferenceProvider extends PsiReferenceProvider {
  public static final PsiReferenceProvider INSTANCE = new DjangoFieldNamesReferenceProvider();

  private DjangoFieldNamesReferenceProvider() {
  }

  @Override
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    if (DjangoFieldNamesReference.isAllowed(element))
      return new PsiReference[]{new DjangoFieldNamesReference((PyStringLiteralExpression)element)};
    return PsiReference.EMPTY_ARRAY;
  }
}
