/*
 * Checks the new name typed when renaming a Django URL name written as a Python string literal.
 * The pattern limits the validator to string literals for which a Django model API can be created
 * and which the URL-view extension point treats as a URL name argument. For those literals,
 * isInputValid accepts a name only when all of it matches the allowed character set.
 */
package com.jetbrains.django.refactoring;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.ObjectPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameInputValidator;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.extension.PyDjangoUrlViewMagicLiteralExtensionPoint;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class DjangoUrlRenameInputValidator implements RenameInputValidator {
  private static final ObjectPattern.Capture<PyStringLiteralExpression> PATTERN =
    StandardPatterns.instanceOf(PyStringLiteralExpression.class)
      .with(new DjangoUrlRenameCondition());

  /**
   * Accepts one or more letters, digits, underscore, plus, equals, comma, space or hyphen; an
   * empty name fails.
   */
  private static final Pattern REGEXP = Pattern.compile("^[a-zA-Z0-9_+=, -]+$");

  @NotNull
  @Override
  public ElementPattern<? extends PsiElement> getPattern() {
    return PATTERN;
  }

  @Override
  public boolean isInputValid(@NotNull String newName, @NotNull PsiElement element,
                              @NotNull ProcessingContext context) {
    // matches() tests the whole string, so "post-list" or "post list" passes but "post/list" fails
    // on the slash.
    return REGEXP.matcher(newName).matches();
  }

  private static final class DjangoUrlRenameCondition extends PatternCondition<PyStringLiteralExpression> {
    private DjangoUrlRenameCondition() {
      super("DjangoUrlRenameCondition");
    }

    @Override
    public boolean accepts(@NotNull final PyStringLiteralExpression expression, final ProcessingContext context) {
      // Literals for which DjangoModelApi.create returns null are rejected before the extension
      // point is consulted.
      if (DjangoModelApi.create(expression) == null) return false;
      return PyDjangoUrlViewMagicLiteralExtensionPoint.isUrlNameArgument(expression);
    }
  }
}
