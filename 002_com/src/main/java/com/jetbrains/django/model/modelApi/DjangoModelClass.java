/*
 * Wraps a Python class that is recognised as a Django model and exposes its fields with resolved
 * types. createIfModel wraps the class only if it subclasses one of the configured model base
 * names. getFields builds the field list through DjangoModelApi and keeps the result in a cache on
 * the class.
 */
package com.jetbrains.django.model.modelApi;

import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.codeInsight.DjangoTypeProvider;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoModelClass {

  @NotNull
  private final PyClass myClass;

  @Nullable
  public static DjangoModelClass createIfModel(@NotNull PyClass modelClass, @NotNull TypeEvalContext context) {
    // A non-model gives null, so any non-null result has passed the subclass check.
    if (!isModelClass(modelClass, context)) return null;
    return new DjangoModelClass(modelClass);
  }

  public DjangoModelClass(@NotNull PyClass aClass) {
    myClass = aClass;
  }

  @NotNull
  public PyClass getPyClass() {
    return myClass;
  }

  /**
   * Returns true at the first configured base name that the class subclasses; here the context may
   * be null.
   */
  public static boolean isModelClass(@NotNull PyClass pyClass, @Nullable TypeEvalContext context) {
    for (String modelClassName : DjangoFQNamesProvider.DJANGO_MODEL_CLASS.getNames()) {
      if (pyClass.isSubclass(modelClassName, context)) {
        return true;
      }
    }
    return false;
  }

  // Fields are cached on the class per type evaluation context.
  @NotNull
  public List<DjangoField> getFields(@NotNull TypeEvalContext context) {
    // The cache passes the context back as an Object, so the lambda must cast it back before use.
    return PyUtil.getParameterizedCachedValue(myClass, context, (Object value) -> {
      return getFieldsStatic((TypeEvalContext)value, myClass);
    });
  }

  @NotNull
  private List<DjangoField> getFieldsStatic(@NotNull TypeEvalContext context,
                                            @NotNull PyClass pyClass) {
    return DjangoModelApi.getFieldsWithTypes(
      context, pyClass, element -> {
        // Each field element's type is resolved with this model class as the owner.
        return DjangoTypeProvider.getReferenceTypeStatic(element, context, pyClass);
      },
      DjangoFQNamesProvider.MODEL_FIELD
    );
  }
}
