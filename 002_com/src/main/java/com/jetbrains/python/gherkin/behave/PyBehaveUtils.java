package com.jetbrains.python.gherkin.behave;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Behave-specific utility functions
 */
final class PyBehaveUtils {
  private PyBehaveUtils() {
  }

  /**
   * Default matcher (parse), returned instead of null when no matcher can be extracted
   */
  @NotNull
  private static final PyBDDMatcher DEFAULT_MATCHER = PyBDDMatcher.PARSE;

  /**
   * tries to extract matcher from current file or from environment.py in the parent of its directory
   *
   * @param file file to check
   * @return matcher, if set; default matcher otherwise
   */
  @Nullable
  static PyBDDMatcher getRegexpMatcher(@NotNull final PsiFile file) {
    // A matcher call in the file itself overrides environment.py; an unknown name yields null, not
    // the default.
    final String matcherName = getMatcherName(file);
    if (matcherName != null) {
      //Matcher is in this file
      return PyBDDMatcher.getByNameOrNull(matcherName);
    }

    //Check environment.py in parent directory
    final PsiDirectory parentDirectory = file.getContainingDirectory();
    if (parentDirectory == null) {
      return DEFAULT_MATCHER;
    }
    final PsiDirectory grandparentDirectory = parentDirectory.getParent();
    if (grandparentDirectory == null) {
      return DEFAULT_MATCHER;
    }
    final PyFile envFile = PyUtil.as(grandparentDirectory.findFile("environment.py"), PyFile.class);
    if (envFile == null) {
      return DEFAULT_MATCHER;
    }
    final String envMatcherName = getMatcherName(envFile);
    if (envMatcherName == null) {
      return DEFAULT_MATCHER;
    }
    // An unrecognized name here also yields null rather than the default matcher.
    return PyBDDMatcher.getByNameOrNull(envMatcherName);
  }

  /**
   * Extracts matcher name from the step matcher call in code
   *
   * @param file file with python code
   * @return matcher if set
   */
  @Nullable
  private static String getMatcherName(@NotNull final PsiFile file) {

    if (!(file instanceof PyFile)) {
      return null;
    }

    //Fast check to ensure that file really contains matcher
    if (!NameResolverTools.isContainsName(file, PyBehaveFunctionNames.USE_STEP_MATCHER)) {
      return null;
    }

    TypeEvalContext.codeAnalysis(file.getProject(), file);

    // Returns the first matching call that has a matcher argument; later calls are ignored.
    for (final PyCallExpression callExpression : PsiTreeUtil.findChildrenOfType(file, PyCallExpression.class)) {
      if (!NameResolverTools.isCalleeShortCut(callExpression, PyBehaveFunctionNames.USE_STEP_MATCHER)) {
        continue;
      }
      final PyExpression argument = callExpression.getArgument(PyBehaveFunctionParameters.MATCHER_NAME, PyExpression.class);
      if (argument == null) {
        continue;
      }
      // Null when the argument cannot be evaluated to a constant string, such as a variable.
      return PyEvaluator.evaluate(argument, String.class);
    }

    return null; // Step matcher call not found
  }
}
