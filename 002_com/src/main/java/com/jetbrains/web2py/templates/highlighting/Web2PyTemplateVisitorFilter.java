/*
 * Tells the Python plugin which of its inspections and annotators may run on web2py template
 * files. It answers false for a fixed set of classes and true for everything else, without looking
 * at the file. Matching is by exact class identity, so a subclass of a listed class is still
 * allowed.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.inspections.PyArgumentListInspection;
import com.jetbrains.python.inspections.PyIncorrectDocstringInspection;
import com.jetbrains.python.inspections.PyMissingOrEmptyDocstringInspection;
import com.jetbrains.python.inspections.PyStatementEffectInspection;
import com.jetbrains.python.inspections.PyTypeCheckerInspection;
import com.jetbrains.python.inspections.PyUnboundLocalVariableInspection;
import com.jetbrains.python.inspections.PyUnnecessaryBackslashInspection;
import com.jetbrains.python.inspections.PyUnusedLocalInspection;
import com.jetbrains.python.inspections.PythonVisitorFilter;
import com.jetbrains.python.inspections.unresolvedReference.PyUnresolvedReferencesInspection;
import com.jetbrains.python.validation.DocStringAnnotator;
import com.jetbrains.python.validation.HighlightingAnnotator;
import com.jetbrains.python.validation.ParameterListAnnotator;
import com.jetbrains.python.validation.ReturnAnnotator;

import org.jetbrains.annotations.NotNull;

public class Web2PyTemplateVisitorFilter implements PythonVisitorFilter {
  @Override
  public boolean isSupported(@NotNull Class visitorClass, @NotNull PsiFile file) {
    if (visitorClass == PyArgumentListInspection.class) return false;
    // These inspections judge docstrings, local variables, name resolution, types, backslashes and
    // statement effects, and all of them are suppressed for templates.
    if (visitorClass == PyIncorrectDocstringInspection.class ||
        visitorClass == PyMissingOrEmptyDocstringInspection.class ||
        visitorClass == PyUnboundLocalVariableInspection.class ||
        visitorClass == PyUnnecessaryBackslashInspection.class ||
        visitorClass == PyUnresolvedReferencesInspection.class ||
        visitorClass == PyTypeCheckerInspection.class ||
        visitorClass == PyUnusedLocalInspection.class ||
        visitorClass == PyStatementEffectInspection.class)
      return false;
    // The Python annotators for docstrings, parameter lists, return statements and general
    // highlighting are disabled as well.
    if (visitorClass == DocStringAnnotator.class ||
        visitorClass == ParameterListAnnotator.class ||
        visitorClass == ReturnAnnotator.class ||
        visitorClass == HighlightingAnnotator.class)
      return false;
    // Any other visitor runs as usual on the template.
    return true;
  }
}
