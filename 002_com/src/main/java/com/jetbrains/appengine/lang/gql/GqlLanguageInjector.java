/*
 * Injects GQL into Python string literals that AppEngineUtil.isGql accepts, so their contents are
 * handled as GQL inside the literal.
 */
package com.jetbrains.appengine.lang.gql;

import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GqlLanguageInjector implements MultiHostInjector {
  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull PsiElement psiElement) {
    // The cast relies on elementsToInjectIn, which limits hosts to PyStringLiteralExpression.
    final PyStringLiteralExpression expression = (PyStringLiteralExpression) psiElement;
    if (!AppEngineUtil.isGql(expression)) {
      return;
    }
    final List<TextRange> textRanges = expression.getStringValueTextRanges();
    // Only a literal with exactly one value range is injected; a literal with several ranges gets
    // no GQL.
    if (textRanges.size() == 1) {
      // No prefix or suffix is added, so the injected text is exactly the string's value range.
      registrar.startInjecting(GqlLanguage.GQL)
               .addPlace(null, null, expression, textRanges.get(0))
               .doneInjecting();
    }
  }

  @NotNull
  @Override
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return Collections.singletonList(PyStringLiteralExpression.class);
  }
}
