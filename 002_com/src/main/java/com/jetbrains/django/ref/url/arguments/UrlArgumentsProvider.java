/*
 * Hands out one UrlArgumentReference per url-tag argument element and no references for any other
 * element. INSTANCE is a single shared provider with no state.
 */
package com.jetbrains.django.ref.url.arguments;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPsiUtils;

import org.jetbrains.annotations.NotNull;

public class UrlArgumentsProvider extends PsiReferenceProvider {
  public static final PsiReferenceProvider INSTANCE = new UrlArgumentsProvider();

  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
    final Jinja2UrlArgument argument = PyUtil.as(element, Jinja2UrlArgument.class);
    PyPsiUtils.assertValid(element);
    // Elements of another type, or ones no longer valid, get the empty array instead of a
    // reference.
    if (argument == null || !argument.isValid()) return PsiReference.EMPTY_ARRAY;

    return new PsiReference[] {new UrlArgumentReference(argument)};
  }
}
