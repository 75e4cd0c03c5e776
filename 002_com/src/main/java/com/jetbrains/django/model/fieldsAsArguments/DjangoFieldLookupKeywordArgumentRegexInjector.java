/*
 * Treats a string literal as a Python regular expression when it is the value of a keyword
 * argument to a filter, exclude or get call and its keyword contains a regex lookup. The checks
 * climb from the literal to its keyword argument, require a Django model API for that argument,
 * then find the enclosing call and its callee name, and hand the final decision to the lookup
 * provider. Any failed step returns without injecting.
 */
package com.jetbrains.django.model.fieldsAsArguments;

import com.intellij.psi.InjectedLanguagePlaces;
import com.intellij.psi.LanguageInjector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.python.codeInsight.regexp.PythonRegexpLanguage;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyUtil;

import org.jetbrains.annotations.NotNull;

public final class DjangoFieldLookupKeywordArgumentRegexInjector implements LanguageInjector {
  @Override
  public void getLanguagesToInject(@NotNull PsiLanguageInjectionHost host,
                                    @NotNull InjectedLanguagePlaces injectionPlacesRegistrar) {
    if (!(host instanceof PyStringLiteralExpression)) {
      return;
    }

    PyStringLiteralExpression argumentValue = (PyStringLiteralExpression)host;
    PsiElement argumentName = argumentValue.getParent();
    if (!(argumentName instanceof PyKeywordArgument)) {
      return;
    }

    PyKeywordArgument argument = (PyKeywordArgument)argumentName;
    String argumentNameString = argument.getName();
    if (argumentNameString == null) {
      return;
    }

    // Without a model API for this argument, no regex injection is done.
    DjangoModelApi djangoModelApi = DjangoModelApi.create(argument);
    if (djangoModelApi == null) {
      return;
    }

    // The nearest enclosing call is the one holding this argument, e.g. in
    // objects.filter(name__regex="^a") the callee name is "filter".
    PyCallExpression callExpression = PsiTreeUtil.getParentOfType(argument, PyCallExpression.class);
    if (callExpression == null) {
      return;
    }

    PyReferenceExpression callee = PyUtil.as(callExpression.getCallee(), PyReferenceExpression.class);
    if (callee == null) {
      return;
    }

    String functionName = callee.getName();
    if (functionName == null) {
      return;
    }

    if (!DjangoFieldLookupKeywordArgumentProvider.isArgumentMayBeRegex(functionName, argument.getName())) {
      return;
    }

    // strip the prefix and quotes
    injectionPlacesRegistrar.addPlace(PythonRegexpLanguage.INSTANCE, argumentValue.getStringValueTextRange(), null, null);
  }
}
