/*
 * Derives the template-related facts of a class-based view from its class attributes: the model
 * class from its `model` attribute, that class's lower-cased name, the `context_object_name`
 * literal, and the `template_name_suffix` string. The constructor resolves the model and context
 * name once and stores them. The app name and suffix are looked up again on each call. Any lookup
 * that fails yields null, except the suffix and app name, which fall back to an empty string.
 */
package com.jetbrains.django.model.viewManagemenet.genericObjectViews;

import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GenericObjectTemplateClassInfo {
  @NotNull private final PyClass myGenericViewClass;
  @Nullable private final PyClass myModelClass;
  @Nullable private final String myModelName;
  @Nullable private final StringLiteralExpression myContextObjectName;

  GenericObjectTemplateClassInfo(@NotNull final PyClass genericViewClass) {
    myGenericViewClass = genericViewClass;
    // The model name is lower-cased with `Locale.US` so the result does not depend on the default
    // locale; a model class `Book` gives `book`.
    myModelClass = getModel(genericViewClass);
    if (myModelClass != null) {
      final String modelClassName = myModelClass.getName();
      myModelName = modelClassName != null ? modelClassName.toLowerCase(Locale.US) : null;
    }
    else {
      myModelName = null;
    }
    myContextObjectName = getClassFieldValue(myGenericViewClass, "context_object_name", StringLiteralExpression.class);
  }

  /**
   * Evaluates the type of the value assigned to `model` and returns its class. It returns null
   * when the attribute is absent or the type is not a class type.
   */
  @Nullable
  private static PyClass getModel(@NotNull final PyClass genericViewClass) {
    final PyTypedElement targetExpression = getClassFieldValue(genericViewClass, "model", PyTypedElement.class);
    if (targetExpression != null) {
      final PyClassType classType =
        PyUtil.as(TypeEvalContext.deepCodeInsight(genericViewClass.getProject()).getType(targetExpression), PyClassType.class);
      if (classType != null) {
        return classType.getPyClass();
      }
    }
    return null;
  }

  /**
   * Returns the value assigned to the named class attribute, cast to `expectedClass`. It returns
   * null both when the attribute is missing and when the value has another type.
   */
  @Nullable
  private static <T> T getClassFieldValue(@NotNull PyClass pyClass, @NotNull String fieldName, @NotNull Class<T> expectedClass) {
    final PyTargetExpression suffixExpression = pyClass.findClassAttribute(fieldName, true, null);
    if (suffixExpression != null) {
      @Nullable T assignedValue = PyUtil.as(suffixExpression.findAssignedValue(), expectedClass);
      if (assignedValue != null) {
        return assignedValue;
      }
    }
    return null;
  }

  /**
   * Returns null only when there is no model class. If the model has no resolvable app, it returns
   * an empty string, so callers can still build a path.
   */
  @Nullable
  String getAppName() {
    if (myModelClass == null) {
      return null;
    }
    final String appName = DjangoModel.getAppNameByModelClass(myModelClass);
    return appName != null ? appName : "";
  }

  @Nullable
  String getModelName() {
    return myModelName;
  }

  @Nullable
  public PyClass getModelClass() {
    return myModelClass;
  }

  /**
   * Returns the suffix text, or an empty string when `template_name_suffix` is absent or not a
   * string literal.
   */
  @NotNull
  String getViewSuffix() {
    final PyStringLiteralExpression suffix = getClassFieldValue(myGenericViewClass, "template_name_suffix", PyStringLiteralExpression.class);
    final String s = suffix != null ? suffix.getStringValue() : "";
    return s;
  }

  @Nullable
  public StringLiteralExpression getContextObjectName() {
    return myContextObjectName;
  }
}
