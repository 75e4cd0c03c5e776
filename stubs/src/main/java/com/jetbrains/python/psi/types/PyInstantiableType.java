// Stand-in for the host Python plug-in's PyInstantiableType: a type of a class or of its instances.
package com.jetbrains.python.psi.types;

public interface PyInstantiableType<T extends PyInstantiableType<T>> extends PyType {
  boolean isDefinition();

  T toInstance();
}
