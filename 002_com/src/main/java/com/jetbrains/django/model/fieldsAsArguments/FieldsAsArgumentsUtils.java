package com.jetbrains.django.model.fieldsAsArguments;

import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.PyFunctionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for recognising Django model query calls whose string arguments name fields.
 */
final class FieldsAsArgumentsUtils {

  @NotNull
  private static final String DJANGO_MODELS_PACKAGE = "django.db.models";

  private FieldsAsArgumentsUtils() {
  }

  /**
   * Get the reference expression of callee only if it exists and its name is in a list and it is from Django.
   *
   * @param expectedMethodNames names of method to check
   * @param callExpr            expected call expression
   * @param context             used to get bound type
   * @return A reference expression of callee or null
   */
  @Nullable
  static PyReferenceExpression getCalleeIfNameMatches(@NotNull final List<String> expectedMethodNames,
                                                      @Nullable PyFunction function,
                                                      @NotNull final PyCallExpression callExpr,
                                                      @NotNull final TypeEvalContext context) {

    // A null function skips this check; the callers shown always pass null.
    if (function != null) {
      final String name = function.getQualifiedName();
      // Prefix match, so any name under the package passes, e.g.
      // "django.db.models.query.QuerySet.values".
      if (name == null || !name.startsWith(DJANGO_MODELS_PACKAGE)) {
        return null;
      }
    }
    // Only calls through a name or attribute, such as qs.values(...), qualify; any other callee
    // form yields null.
    final PyReferenceExpression callee = PyUtil.as(callExpr.getCallee(), PyReferenceExpression.class);
    if (callee == null) {
      return null;
    }
    PyFunction realFunction = null;
    // When the callee is not a function type, or its callable is not a PyFunction, only the name
    // is checked below.
    final PyFunctionType functionType = PyUtil.as(context.getType(callee), PyFunctionType.class);
    if (functionType != null) {
      realFunction = PyUtil.as(functionType.getCallable(), PyFunction.class);
    }
    if (realFunction != null) {
      final String realFunctionName = realFunction.getQualifiedName();
      if (realFunctionName == null || !realFunctionName.startsWith(DJANGO_MODELS_PACKAGE)) {
        // Resolved function is not from Django models
        return null;
      }
      // The callee's name is checked, not the resolved function's, so an aliased method must still
      // be called by a listed name.
      if (expectedMethodNames.contains(callee.getName()))
        return callee;
    } else {
      // Callee type is unknown, so only the name is checked
      if (expectedMethodNames.contains(callee.getName()))
        return callee;
    }
    return null;
  }
}
