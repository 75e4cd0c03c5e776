package com.jetbrains.django.model;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyBoolLiteralExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The inner {@code Meta} class of a Django model: the model's options ({@code abstract = True} ...).
 */
public final class DjangoMeta {
  private static final String META = "Meta";

  @NotNull private final PyClass myMetaClass;

  private DjangoMeta(@NotNull PyClass metaClass) {
    myMetaClass = metaClass;
  }

  /**
   * The Meta of the model class, null when it declares none.
   */
  @Nullable
  public static DjangoMeta fromModelClass(@NotNull PyClass modelClass) {
    // false leaves out inherited classes, so only a Meta declared in the model itself counts.
    final PyClass meta = modelClass.findNestedClass(META, false);
    return meta != null ? new DjangoMeta(meta) : null;
  }

  /**
   * The Meta of any class (a model or a model form), null when it declares none.
   */
  @Nullable
  public static DjangoMeta fromAnyClass(@NotNull PyClass pyClass) {
    // This is the same lookup as fromModelClass, with the same rule that inherited Meta classes
    // don't count.
    return fromModelClass(pyClass);
  }

  /**
   * The value assigned to this Meta option ({@code model}, {@code fields}, {@code exclude} ...), null when the Meta
   * does not set it.
   */
  @Nullable
  public PyExpression getField(@NotNull String name, @NotNull TypeEvalContext context) {
    // Only an option set in this Meta counts; values set in inherited classes are ignored.
    final PyTargetExpression option = myMetaClass.findClassAttribute(name, false, context);
    return option != null ? option.findAssignedValue() : null;
  }

  @NotNull
  public PyClass getMetaClass() {
    return myMetaClass;
  }

  /**
   * Whether the class is a Meta class: a class named Meta inside another class.
   */
  public static boolean isMetaClass(@NotNull PyClass pyClass) {
    // true makes the search strict, so the class is never its own parent. A top-level class named
    // Meta is therefore not a Meta class.
    return META.equals(pyClass.getName()) && PsiTreeUtil.getParentOfType(pyClass, PyClass.class, true) != null;
  }

  /**
   * Whether the model is abstract: it declares no table of its own.
   */
  public boolean isAbstract() {
    final PyTargetExpression option = myMetaClass.findClassAttribute("abstract", false, null);
    final PyExpression value = option != null ? option.findAssignedValue() : null;
    // Only a literal True counts: "abstract = 1", or a name bound to True, gives false.
    return value instanceof PyBoolLiteralExpression && ((PyBoolLiteralExpression)value).getValue();
  }
}
