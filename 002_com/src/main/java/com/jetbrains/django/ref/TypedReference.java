package com.jetbrains.django.ref;

import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.Nullable;

/**
 * A template reference that knows the Python type of what it refers to (a variable, a member, the loop variable), so
 * that members after a dot can be completed and resolved on it.
 */
public interface TypedReference extends PsiReference {
  /**
   * Null when no type is known. The context sets how far inference may go.
   */
  @Nullable
  PyType resolveType(TypeEvalContext context);
}
