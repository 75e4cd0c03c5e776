// Stand-in for the host Python plug-in's PyClassType.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

public interface PyClassType extends PyClassLikeType, PyInstantiableType<PyClassType> {
  PyClass getPyClass();

  default String getClassQName() {
    PyClass pyClass = getPyClass();
    return pyClass == null ? null : pyClass.getQualifiedName();
  }

  /** Data put on the type (none unless the type holds it). */
  default <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return null;
  }

  default <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
  }
}
