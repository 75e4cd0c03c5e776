/*
 * Generates Python step definitions for Gherkin steps and appends them, or a parsed from-import,
 * to a PSI file. addStepDefinition escapes the step text through the matcher, swaps
 * scenario-outline placeholders for argument placeholders, gathers parameters and builds a
 * decorated step_impl function for the file's language level.
 */
package com.jetbrains.python.gherkin;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.documentation.docstrings.DocStringFormat;
import com.jetbrains.python.documentation.docstrings.DocStringUtil;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.impl.PyFunctionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public final class PyBDDCreationTools {

  /**
   * Characters outside ASCII letters, digits and underscore; an outline parameter containing any
   * of them cannot be a Python argument name.
   */
  private static final Pattern BAD_CHARS = Pattern.compile("[^a-zA-Z0-9_]+");
  private static final Pattern OUTLINE_PARAMS = Pattern.compile("<([^><]+)>");
  private static final Pattern REGEXP_SPECIAL_CHARS = Pattern.compile("[\\^$*+?.(){}\\[\\]]");

  private PyBDDCreationTools() {
  }

  public static void addImportToFile(@NotNull PsiFile file, @NotNull String importTextToAdd) {
    final LanguageLevel languageLevel = LanguageLevel.forElement(file);
    final PyElementGenerator generator = PyElementGenerator.getInstance(file.getProject());
    final PyFromImportStatement statement = generator.createFromText(languageLevel, PyFromImportStatement.class, importTextToAdd);
    // The statement becomes the file's last child.
    file.add(statement);
  }

  static void addStepDefinition(
    @NotNull PsiFile file,
    @NotNull String decoratorName,
    @NotNull GherkinStep step,
    @NotNull PyBDDMatcher bddMatcher,
    @NotNull Pair<String, String>... functionParamWithType
  ) {
    final Collection<Pair<String, String>> params = new ArrayList<>(Arrays.asList(functionParamWithType));
    final String stepSentence = step.getStepName();
    // Each match of the escape pattern gets a backslash in front ($0 is the whole match), which
    // keeps literal step text literal in the decorator's pattern.
    String regexp = bddMatcher.getEscapePatternForNewStep().matcher(stepSentence).replaceAll("\\\\$0");

    // Steps outside a scenario outline keep only the caller-supplied parameters.
    if (PsiTreeUtil.getParentOfType(step, GherkinScenarioOutline.class) != null) {
      final Matcher matcher = OUTLINE_PARAMS.matcher(stepSentence);
      final PyBDDUnnamedArgumentsGenerator argumentsGenerator = new PyBDDUnnamedArgumentsGenerator();
      while (matcher.find()) {
        final String paramName = matcher.group(1);
        final String regexPlaceHolder;
        final String argName;
        // Example: <count> uses the named placeholder formatted with count, and the argument is
        // count; <user name> has a space, so it uses the unnamed placeholder and a generated
        // argument name.
        if (BAD_CHARS.matcher(paramName).find()) {
          regexPlaceHolder = bddMatcher.getUnnamedArgumentPlaceholder();
          argName = argumentsGenerator.generateArgName();
        }
        else {
          regexPlaceHolder = String.format(bddMatcher.getNamedArgumentPlaceholder(), paramName);
          argName = paramName;
        }
        regexp = regexp.replace(matcher.group(0), regexPlaceHolder);
        params.add(Pair.create(argName, "str"));
      }
    }

    final LanguageLevel languageLevel = LanguageLevel.forElement(file);
    final PyFunctionBuilder functionBuilder = new PyFunctionBuilder("step_impl", file);
    functionBuilder.decorate(decoratorName, regexp);
    final DocStringFormat format = DocStringUtil.getConfiguredDocStringFormat(file);
    // Caller-supplied parameters come first, then outline ones, typed str, in order of appearance;
    // type annotations are written only when the docstring format is not PLAIN.
    for (Pair<String, String> parameter : params) {
      if (format != DocStringFormat.PLAIN) {
        functionBuilder.parameterWithType(parameter.first, parameter.second);
      }
      else {
        functionBuilder.parameter(parameter.first);
      }
    }
    file.add(functionBuilder.buildFunction(file.getProject(), languageLevel));
  }
}
