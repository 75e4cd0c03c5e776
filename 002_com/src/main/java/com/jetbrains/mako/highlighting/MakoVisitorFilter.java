/*
 * Decides which Python inspections and annotators may run on a file: fourteen specific classes are
 * refused and every other class is allowed. The decision rests on the visitor class alone, and the
 * file argument is never read.
 */
package com.jetbrains.mako.highlighting;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.inspections.PyArgumentListInspection;
import com.jetbrains.python.inspections.PyIncorrectDocstringInspection;
import com.jetbrains.python.inspections.PyMissingOrEmptyDocstringInspection;
import com.jetbrains.python.inspections.PyShadowingNamesInspection;
import com.jetbrains.python.inspections.PyStatementEffectInspection;
import com.jetbrains.python.inspections.PyTupleAssignmentBalanceInspection;
import com.jetbrains.python.inspections.PyTypeCheckerInspection;
import com.jetbrains.python.inspections.PyUnboundLocalVariableInspection;
import com.jetbrains.python.inspections.PyUnnecessaryBackslashInspection;
import com.jetbrains.python.inspections.PythonVisitorFilter;
import com.jetbrains.python.inspections.unresolvedReference.PyUnresolvedReferencesInspection;
import com.jetbrains.python.validation.DocStringAnnotator;
import com.jetbrains.python.validation.HighlightingAnnotator;
import com.jetbrains.python.validation.ParameterListAnnotator;
import com.jetbrains.python.validation.ReturnAnnotator;

import org.jetbrains.annotations.NotNull;

public class MakoVisitorFilter implements PythonVisitorFilter {
  @Override
  public boolean isSupported(@NotNull final Class visitorClass, @NotNull final PsiFile file) {
    // The plain Python argument-list check is refused; MakoArgumentListInspection covers argument
    // lists in Mako files instead and allows for calls through a namespace.
    if (visitorClass == PyArgumentListInspection.class || visitorClass == PyTupleAssignmentBalanceInspection.class) return false;
    // Both docstring inspections are refused, matching DocStringAnnotator being refused below.
    if (visitorClass == PyIncorrectDocstringInspection.class || visitorClass == PyMissingOrEmptyDocstringInspection.class) return false;
    if (
      visitorClass == PyUnboundLocalVariableInspection.class ||
      visitorClass == PyUnnecessaryBackslashInspection.class ||
      visitorClass == PyUnresolvedReferencesInspection.class ||
      visitorClass == PyTypeCheckerInspection.class ||
      visitorClass == PyShadowingNamesInspection.class ||
      visitorClass == PyStatementEffectInspection.class
    ) return false;
    // Classes are compared with ==, so a subclass of any listed class does not match and falls
    // through to true, like every unlisted class.
    if (
      visitorClass == DocStringAnnotator.class ||
      visitorClass == ParameterListAnnotator.class ||
      visitorClass == ReturnAnnotator.class ||
      visitorClass == HighlightingAnnotator.class
    ) return false;
    return true;
  }
}
