/*
 * Injects the Python regular expression language into string literals that serve as Django URL
 * patterns. A string qualifies only if it lies inside a URL call found by DjangoPsiUtil. It must
 * then be that call's argument 0, or, inside a urlpatterns assignment, the first element of its
 * tuple or argument 0 of its URL call. Only the string's value range is injected, so the
 * surrounding literal syntax stays Python.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ref.ViewMethodReferenceProvider;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.codeInsight.regexp.PythonRegexpLanguage;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTupleExpression;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

public class DjangoRegexpInjector implements LanguageInjector {
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (!(host instanceof PyStringLiteralExpression)) return;
    if (!DjangoFacet.isPresent(host)) return;

    TypeEvalContext context = TypeEvalContext.codeAnalysis(host.getProject(), host.getContainingFile());
    PyCallExpression urlCall = DjangoPsiUtil.getUrlCall(host, context);
    // Strings outside any URL call stop here, so the urlpatterns branch below is reached only when
    // a URL call was found.
    if (urlCall == null) return;

    // In url(r'^articles/$', views.index), the pattern is argument 0 and gets injected, while the
    // view at index 1 goes on to the next check.
    if (PyPsiUtils.findArgumentIndex(urlCall, host) == 0) {
      injectStringLiteralRange(host, injectionPlacesRegistrar);
    }
    else if (ViewMethodReferenceProvider.isInUrlPatternsAssignment(host)) {
      final PyTupleExpression tuple = PsiTreeUtil.getParentOfType(host, PyTupleExpression.class);
      // In a tuple entry such as ('^about/$', 'about_view'), only the first element is treated as
      // the pattern.
      if (tuple != null && host == tuple.getElements() [0]) {
        injectStringLiteralRange(host, injectionPlacesRegistrar);
      }
      else {
        final PyCallExpression call = DjangoPsiUtil.getUrlCall(host, context);
        if (call != null && PyPsiUtils.findArgumentIndex(call, host) == 0) {
          injectStringLiteralRange(host, injectionPlacesRegistrar);
        }
      }
    }
  }

  private static void injectStringLiteralRange(PsiLanguageInjectionHost host, InjectedLanguagePlaces injectionPlacesRegistrar) {
    final TextRange range = ((PyStringLiteralExpression)host).getStringValueTextRange();
    // If the literal has no value range, nothing is injected; the null prefix and suffix mean the
    // injected text is exactly the string value.
    if (range != null) {
      injectionPlacesRegistrar.addPlace(PythonRegexpLanguage.INSTANCE, range, null, null);
    }
  }
}
