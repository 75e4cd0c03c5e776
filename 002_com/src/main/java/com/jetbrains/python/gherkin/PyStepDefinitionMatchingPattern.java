package com.jetbrains.python.gherkin;

import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.util.Function;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;

import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.RegExpLanguage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable. Contains decorator as passed to ctor, keeps it updated and can be used as regexp object
 * Each framework implementation should make sure it correctly parses  specific regexps by passing valid function pattern adjuster
 *
 */
public final class PyStepDefinitionMatchingPattern {
  @NotNull
  private final PyDecorator myDecorator;
  @Nullable
  private final Function<String, String> myPatternProcessor;

  PyStepDefinitionMatchingPattern(@NotNull final PyDecorator decoratorWithStepPattern,
                                  @Nullable final Function<String, String> patternProcessor) {
    myDecorator = decoratorWithStepPattern;
    myPatternProcessor = patternProcessor;
  }

  /**
   * @return first argument of decorator or null if there is none
   */
  @Nullable
  private static PyExpression getExpression(@NotNull final PyDecorator decorator) {
    // Only a first argument of type PyExpression counts as the pattern; keyword-only or missing
    // arguments give null.
    final PyExpression result = decorator.getArgument(0, PyExpression.class);
    if (result == null) {
      return null;
    }
    return result;
  }

  @NotNull
  public PyDecorator getDecorator() {
    return myDecorator;
  }

  /**
   * @return this pattern as regexp file
   */
  @Nullable
  RegExpFile getAsRegexp() {
    final String regexpAsString = getAsString();
    if (regexpAsString == null) {
      return null;
    }
    // Parses the processed pattern text as a standalone regexp file in the decorator's project;
    // returns null when no string pattern can be obtained.
    final PsiFile regexp = PsiFileFactory.getInstance(myDecorator.getProject()).createFileFromText(RegExpLanguage.INSTANCE,
                                                                                                  regexpAsString);
    return PyUtil.as(regexp, RegExpFile.class);
  }

  /**
   * If processor is not passed this pattern is just content of string literal as passed to  ctor.
   * If processor passed then it is processed output
   *
   * @return pattern or null if pattern could not be processed
   */
  @Nullable
  String getAsString() {
    // The pattern is re-read from the decorator's first argument on every call, so edits made
    // through setNewValue or by the user are always reflected. Returns null if that argument is
    // absent or does not evaluate to a string; the processor never sees null.
    @Nullable String pattern = PyEvaluator.evaluate(getExpression(), String.class);
    if (pattern != null && myPatternProcessor != null) {
      pattern = myPatternProcessor.fun(pattern);
    }
    return pattern;
  }

  /**
   * Replaces "old" pattern with new one by replacing string literal in decorator
   */
  public void setNewValue(@NotNull final String newValue) {
    // The old first argument must be removed before the new literal is added first, otherwise the
    // decorator would end up with both patterns and the old one would shift to the second
    // position.
    final PyExpression oldPattern = getExpression();
    if (oldPattern != null) {
      oldPattern.delete();
    }
    final PyArgumentList argumentList = myDecorator.getArgumentList();
    // A decorator without parentheses has no argument list, so the new value is silently not
    // written and the old argument is still deleted.
    if (argumentList != null) {
      argumentList.addArgumentFirst(PyElementGenerator.getInstance(myDecorator.getProject()).createStringLiteralFromString(newValue));
    }
  }

  @Nullable
  private PyExpression getExpression() {
    return getExpression(myDecorator);
  }

  /**
   * Creates new pattern with same processor for passed {@code newElement}
   *
   * @param newElement new element
   * @return new pattern
   */
  @NotNull
  PyStepDefinitionMatchingPattern cloneWithNewElement(@NotNull final PyDecorator newElement) {
    // The processor is shared, not copied, so both patterns apply the same framework-specific
    // adjustment.
    return new PyStepDefinitionMatchingPattern(newElement, myPatternProcessor);
  }
}
