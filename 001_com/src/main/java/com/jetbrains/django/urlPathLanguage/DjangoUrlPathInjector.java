package com.jetbrains.django.urlPathLanguage;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Injects the DjangoUrlPath language into the route string of a {@code path()} call, so {@code <int:pk>} parts get
 * their own PSI (argument definitions) and references. A route made of several string parts is left alone.
 */
public class DjangoUrlPathInjector implements LanguageInjector {
  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host, @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (!(host instanceof PyStringLiteralExpression literal)) return;
    PsiElement parent = literal.getParent();
    if (!(parent instanceof PyArgumentList argumentList)) return;
    PyCallExpression call = argumentList.getCallExpression();
    if (call == null || !NameResolverTools.isCalleeShortCut(call, DjangoFQNamesProvider.URL_PATH_FUNCTION)) return;
    // Only the argument for URL_PATH gets the injection; other strings in the same call are
    // skipped.
    if (argumentList.getValueExpressionForParam(DjangoFunctionParams.URL_PATH) != literal) return;
    List<TextRange> ranges = literal.getStringValueTextRanges();
    // More than one range means the route is joined from several string parts, such as 'a/'
    // '<int:pk>/'. Such routes get no injection.
    if (ranges.size() != 1) return;
    // The range leaves out the quotes and prefix, so the injected text is the route's value alone.
    injectionPlacesRegistrar.addPlace(DjangoUrlPathLanguage.INSTANCE, ranges.get(0), null, null);
  }
}
