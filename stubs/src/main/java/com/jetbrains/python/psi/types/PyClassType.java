// Stand-in for the host Python plug-in's PyClassType.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

public interface PyClassType extends PyClassLikeType, PyInstantiableType<PyClassType> {
  PyClass getPyClass();

  default String getClassQName() {
    PyClass pyClass = getPyClass();
    return pyClass == null ? null : pyClass.getQualifiedName();
  }
}
