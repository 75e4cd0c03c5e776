package com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.types.PyType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;

/**
 * A name a field lookup may use: the type it has, the element that declares it (held weakly) and whether it is one
 * of the lookup keys offered.
 *
 * @param <T> the type of the name
 */
class FieldReference<T extends PyType> {
  @NotNull private final T myType;
  @NotNull private final WeakReference<PsiElement> myElement;
  private final boolean myAddToResult;

  FieldReference(@NotNull T type, @Nullable PsiElement element, boolean addToResult) {
    myType = type;
    // The weak reference does not keep the element alive. get() may return null, either because
    // element was null or because it was collected.
    myElement = new WeakReference<>(element);
    myAddToResult = addToResult;
  }

  @NotNull
  T getType() {
    return myType;
  }

  @NotNull
  WeakReference<PsiElement> getElement() {
    return myElement;
  }

  boolean isAddToResult() {
    return myAddToResult;
  }
}
