package com.jetbrains.python.gherkin.behave;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.PyDecorator;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

/**
 * Describes step definition
 */
class PyBehaveStepDefinition extends PyStepDefinition {

  /**
   * Compared against lower-cased keyword text, so entries must stay lower case.
   */
  private static final String[] WILDCARD_KEYWORDS = {"and", "but"};
  private static final String LINE_START_PREFIX = "^";
  private static final String LINE_END_POSTFIX = "$";

  /**
   * @param stepDefinition step definition decorator. @SomeStep decorator.
   */
  PyBehaveStepDefinition(@NotNull final PyDecorator stepDefinition) {
    super(stepDefinition, getProcessor(stepDefinition.getContainingFile()));
  }

  @Nullable
  private static Function<String, String> getProcessor(@NotNull final PsiFile file) {
    // The processor is cached per file and recomputed after any PSI change, because the matcher
    // may be set in this file's code.
    return CachedValuesManager.getCachedValue(file, () -> new CachedValueProvider.Result<>(getProcessorInternal(file), PsiModificationTracker.MODIFICATION_COUNT));
  }

  @Nullable
  private static Function<String, String> getProcessorInternal(@NotNull final PsiFile file) {
    final PyBDDMatcher matcher = PyBehaveUtils.getRegexpMatcher(file);
    if (matcher == null) {
      return null;
    }
    return matcher.getPatternProcessor();
  }

  public boolean supportsStep(@NotNull final PsiElement element) {
    if (!(element instanceof GherkinStep)) {
      return false;
    }
    final GherkinStep step = (GherkinStep)element;

    // Wildcard decorators accept every step; otherwise the step keyword must equal the decorator
    // name, ignoring case.
    final PyBehaveStepDecorator decorator = PyBehaveStepDecorator.getByDecorator(myPattern.getDecorator());
    String keyword = step.getKeyword().getText();

    if (decorator == null) {
      return false;
    }

    if (decorator.isWildCard()) {
      return true;
    }

    // Locale.US keeps lower-casing stable regardless of the default locale.
    if (ArrayUtil.contains(keyword.toLowerCase(Locale.US), WILDCARD_KEYWORDS)) {
      // And/but requires Given/When/then (Behave allows only Given/When/Then to be decorated)
      // So if decorator for But/And X, we must check X instead
      keyword = getPreviousKeyword(step);
      // An And/But with no preceding concrete step in its scenario matches nothing.
      if (keyword == null) {
        return false;
      }
    }

    return keyword.equalsIgnoreCase(decorator.getDecoratorName());
  }

  @Nullable
  @Override
  protected String getCucumberRegexFromElement(@NotNull final PsiElement element) {
    final String regexp = super.getCucumberRegexFromElement(element);
    if (regexp == null) {
      return null;
    }
    String result = regexp;
    if (!result.startsWith(LINE_START_PREFIX)) {
      result = LINE_START_PREFIX + result;
    }
    // Tests the unprefixed value; adding "^" never changes how the string ends.
    if (!regexp.endsWith(LINE_END_POSTFIX)) {
      result = result + LINE_END_POSTFIX;
    }

    return result;
  }

  /**
   * Strips ^ and $ from the new value unless the current regexp of the decorator already has them.
   */
  @Override
  public final void setCucumberRegex(@NotNull final String newValue) {
    String currentValue = super.getCucumberRegexFromElement(myPattern.getDecorator());
    // If the decorator has no readable regexp, the new value is silently dropped.
    if (currentValue != null){
      String value = newValue;
      // Strips the anchors that the getter added, so an unanchored decorator keeps its original
      // form after editing.
      if (!currentValue.startsWith(LINE_START_PREFIX)){
        value = StringUtil.trimStart(value, LINE_START_PREFIX);
      }
      if (!currentValue.endsWith(LINE_END_POSTFIX)){
        value = StringUtil.trimEnd(value, LINE_END_POSTFIX);
      }
      super.setCucumberRegex(value);
    }
  }

  /**
   * If step starts with And/But then returns keyword of previous step
   *
   * @param step step to find
   * @return null -- previous step is not in this scenario (or was not found). Otherwise keyword of previous non-wildcard step
   */
  @Nullable
  private static String getPreviousKeyword(@NotNull final GherkinStep step) {
    final GherkinStepsHolder scenario = PsiTreeUtil.getParentOfType(step, GherkinStepsHolder.class);
    if (scenario == null) {
      return null;
    }
    final GherkinStep[] siblings = scenario.getSteps();
    // A step found by its parent holder but absent from its steps array yields null.
    final int index = ArrayUtil.find(siblings, step);
    if (index == -1) {
      return null; // Not a siblings?
    }

    // Skips consecutive And/But steps, e.g. Given, And, But resolves the But to Given.
    for (int i = index - 1; i >= 0; i--) { // Walk backward from previous step
      final String previousKeyword = siblings[i].getKeyword().getText();
      if (!ArrayUtil.contains(previousKeyword.toLowerCase(Locale.US), WILDCARD_KEYWORDS)) {
        return previousKeyword;
      }
    }

    return null; // Not found
  }
}
