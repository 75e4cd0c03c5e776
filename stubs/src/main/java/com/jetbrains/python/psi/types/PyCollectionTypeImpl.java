// Stand-in for the host Python plug-in's PyCollectionTypeImpl: a class type with element types (list[Model]).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

import java.util.List;

public class PyCollectionTypeImpl extends PyClassTypeImpl {
  private final List<PyType> myElementTypes;

  public PyCollectionTypeImpl(PyClass source, boolean isDefinition, List<PyType> elementTypes) {
    super(source, isDefinition);
    myElementTypes = elementTypes;
  }

  public List<PyType> getElementTypes() {
    return myElementTypes;
  }
}
