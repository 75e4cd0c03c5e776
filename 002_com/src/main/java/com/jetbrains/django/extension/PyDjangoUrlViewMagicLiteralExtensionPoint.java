/*
 * Recognizes string literals passed as the URL-name argument of a call to Django's named-URL
 * function, and gives the label for that kind of literal. The test is a public static method, so
 * other code can reuse it without an instance.
 */
package com.jetbrains.django.extension;

import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.extensions.FQNamesProviderExtKt;
import com.jetbrains.extensions.StringLiteralExpressionExtKt;
import com.jetbrains.python.magicLiteral.PyMagicLiteralExtensionPoint;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.StringLiteralExpression;

import org.jetbrains.annotations.NotNull;

public class PyDjangoUrlViewMagicLiteralExtensionPoint implements PyMagicLiteralExtensionPoint {
  @Override
  public boolean isMagicLiteral(@NotNull StringLiteralExpression element) {
    return isUrlNameArgument(element);
  }

  public static boolean isUrlNameArgument(@NotNull StringLiteralExpression element) {
    // A null result means the literal is not passed as the URL_NAME parameter of any call.
    PyExpression callee = StringLiteralExpressionExtKt.getCalleeIfArgument(element, DjangoFunctionParams.URL_NAME);
    if (callee == null) return false;
    // Being in the right argument slot is not enough; the callee must also match the named-URL
    // function.
    return FQNamesProviderExtKt.shortNameMatches(DjangoFQNamesProvider.NAMED_URL_FUNCTION, callee);
  }

  @NotNull
  @Override
  public String getLiteralType() {
    return DjangoBundle.message("magic_literals.django_url_name");
  }
}
