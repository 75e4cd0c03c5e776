/*
 * Wraps a Python class that subclasses one of Django's model base classes and exposes its fields
 * and primary key. Both results are cached per class and type evaluation context. createIfModel
 * checks the class against the known model base names before wrapping it; the public constructor
 * skips that check. Field types are resolved through DjangoTypeProvider, and the primary key
 * search reuses the cached field list.
 */
package com.jetbrains.django.model.modelApi;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.codeInsight.DjangoTypeProvider;
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModel;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoModelClass {
  @NotNull private final PyClass myClass;

  @Nullable
  public static DjangoModelClass createIfModel(@NotNull final PyClass modelClass, @NotNull TypeEvalContext context) {
    if (!isModelClass(modelClass, context)) {
      return null;
    }
    return new DjangoModelClass(modelClass);
  }

  /**
   * Does no model check, so a caller that builds the wrapper directly must already know the class
   * is a model.
   */
  public DjangoModelClass(@NotNull PyClass aClass) {
    myClass = aClass;
  }

  @NotNull
  public PyClass getPyClass() {
    return myClass;
  }

  public static boolean isModelClass(@NotNull PyClass pyClass, @Nullable TypeEvalContext context) {
    for (String name : DjangoFQNamesProvider.DJANGO_MODEL_CLASS.getNames()) {
      // Returns at the first base name the class inherits from.
      if (pyClass.isSubclass(name, context)) return true;
    }
    return false;
  }

  @NotNull
  public List<DjangoField> getFields(@NotNull TypeEvalContext context) {
    // The cache hands its context to the lambda as x, and x is passed on as the first argument of
    // getFieldsStatic.
    return PyUtil.getParameterizedCachedValue(myClass, context, (x) -> getFieldsStatic(x, myClass));
  }

  public boolean isDefinedInApplication(@NotNull DjangoUnnamedApplicationModel applicationModel) {
    final VirtualFile rootFolder = applicationModel.getApplicationRootFolder().getVirtualFile();
    final VirtualFile classFile = myClass.getContainingFile().getVirtualFile();
    // The check is non-strict, so a class file anywhere below the application root, at any depth,
    // counts as defined in it.
    return VfsUtilCore.isAncestor(rootFolder, classFile, false);
  }

  @Nullable
  public DjangoField getPrimaryKeyField(@NotNull TypeEvalContext context) {
    return PyUtil.getNullableParameterizedCachedValue(myClass, context, (object) -> {
      // Gives the first field whose isPrimaryKey is true, or null when none is, which is why the
      // nullable cache variant is used.
      return ContainerUtil.find(getFields(context), DjangoField::isPrimaryKey);
    });
  }

  @NotNull
  private static List<DjangoField> getFieldsStatic(@NotNull TypeEvalContext context, @NotNull PyClass pyClass) {
    return DjangoModelApi
      .getFieldsWithTypes(context, pyClass, (expression) -> DjangoTypeProvider.getReferenceTypeStatic(expression, context, pyClass),
                          DjangoFQNamesProvider.MODEL_FIELD);
  }

}
