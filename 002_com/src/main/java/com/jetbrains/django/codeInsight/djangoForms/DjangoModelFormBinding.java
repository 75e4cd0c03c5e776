package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.openapi.util.Pair;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Strategy for finding where a form's fields and Meta options are declared for one kind of form
 * definition.
 */
interface DjangoModelFormBinding {
  /**
   * This method just returns abstraction for provider to access Django form fields data.
   * It uses user data from Django form type, so the type should be inferred first to get an abstraction.
   */
  @Nullable
  DjangoModelFormFields getFields(@NotNull PyClassType formClassType);

  /**
   * @return form field name (corresponding to keyword argument name in case of model form factory creation) and call expression
   * (to locate the class later) for passed string literal
   */
  @Nullable
  Pair<String, PyTypedElement> getFormFieldForLiteral(@NotNull StringLiteralExpression literalExpression, @NotNull TypeEvalContext context);

  /**
   * Access to Django form fields data.
   * It is supposed to be used by Django form fields data providers
   * to get form field value.
   */
  abstract class DjangoModelFormFields {
    /**
     * Returns the expression that defines the given field, e.g. the matching argument of a model form factory call.
     */
    @Nullable
    abstract PyExpression getField(@NotNull String fieldName,
                                   @NotNull TypeEvalContext context);

    /**
     * Null when the field is absent or does not evaluate statically to a string.
     */
    @Nullable
    final String getFieldAsString(@NotNull String fieldName, @NotNull TypeEvalContext context) {
      return getEvaluatedExpression(fieldName, context, String.class);
    }

    @Nullable
    final List<String> getFieldAsList(@NotNull String fieldName, @NotNull TypeEvalContext context) {
      List<?> result = getEvaluatedExpression(fieldName, context, List.class);
      if (result == null) return null;
      // Evaluated null elements are dropped and the rest turned into strings, so ['a', None] gives
      // ['a'].
      return result.stream().filter(o -> o != null).map(o -> o.toString()).collect(Collectors.toList());
    }

    @Nullable
    final PyClass getFieldAsClass(@NotNull String fieldName, @NotNull TypeEvalContext context) {
      PyExpression field = this.getField(fieldName, context);
      if (field == null) return null;

      // Null unless the argument's inferred type is a class type, for example the model class
      // passed as model.
      PyClassType classType = PyUtil.as(context.getType(field), PyClassType.class);

      return classType != null ? classType.getPyClass() : null;
    }

    @Nullable
    private <T> T getEvaluatedExpression(@NotNull String fieldName, @NotNull TypeEvalContext context, @NotNull Class<T> result) {
      final PyExpression field = this.getField(fieldName, context);
      if (field == null) {
        return null;
      }

      return PyEvaluator.evaluate(field, result);
    }
  }
}
