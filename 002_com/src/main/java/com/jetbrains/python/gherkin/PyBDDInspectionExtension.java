/*
 * Keeps the unused-symbol inspection from flagging the parameters of step definitions and imports
 * that bring step definitions in. ignoreUnused returns true only when a Gherkin API exists for the
 * element and the enclosing or imported function has a decorator the API accepts as a step
 * definition. Every other element is left to the inspection.
 */
package com.jetbrains.python.gherkin;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.inspections.PyInspectionExtension;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyStarImportElement;
import com.jetbrains.python.psi.types.PyFunctionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Do not flag step definitions as unused
 */
public class PyBDDInspectionExtension extends PyInspectionExtension {

  @Override
  public boolean ignoreUnused(@NotNull PsiElement local) {
    PyGherkinApi api = PyGherkinApi.getPyGherkinApi(local);
    if (api == null) {
      return false;
    }
    if (local instanceof PyParameter) { // Parameters of step definitions
      final PyFunction function = PsiTreeUtil.getParentOfType(local, PyFunction.class);
      if (function == null) {
        return false;
      }
      return isStepDefinition(function, api);
    }
    else if (local instanceof PyFromImportStatement) { // Imports of step definitions
      final PyFromImportStatement fromImportStatement = (PyFromImportStatement)local;
      final StreamEx<PyFunction> functions;
      final PyStarImportElement starImportElement = fromImportStatement.getStarImportElement();
      if (starImportElement != null) {
        // A star import yields every name it brings in, and only the names that are Python
        // functions are checked.
        functions = StreamEx.of(starImportElement.iterateNames().iterator())
          .select(PyFunction.class);
      }
      else {
        // For explicit names, each imported reference is type-evaluated, and only those whose type
        // is a function type backed by a PyFunction are kept. Names without a reference expression
        // are dropped.
        final TypeEvalContext context = TypeEvalContext.codeAnalysis(local.getProject(), local.getContainingFile());
        functions = StreamEx.of(fromImportStatement.getImportElements())
          .map(PyImportElement::getImportReferenceExpression)
          .nonNull()
          .map(o -> context.getType(o))
          .select(PyFunctionType.class)
          .map(PyFunctionType::getCallable)
          .select(PyFunction.class);
      }
      return functions.anyMatch(o -> isStepDefinition(o, api));
    }
    return false;
  }

  /**
   * Returns true as soon as one decorator is accepted; a function without a decorator list is
   * never a step definition.
   */
  private static boolean isStepDefinition(@NotNull PyFunction function, @NotNull PyGherkinApi api) {
    final PyDecoratorList list = function.getDecoratorList();
    if (list == null) {
      return false;
    }
    for (PyDecorator decorator : list.getDecorators()) {
      if (api.isStepDefinition(decorator, false)) {
        return true;
      }
    }
    return false;
  }
}
