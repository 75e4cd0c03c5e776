// Stand-in for the host Python plug-in's PyCollectionTypeImpl: a class type with element types (list[Model]).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

import java.util.List;

public class PyCollectionTypeImpl extends PyClassTypeImpl implements PyCollectionType {
  private final List<PyType> myElementTypes;

  public PyCollectionTypeImpl(PyClass source, boolean isDefinition, List<PyType> elementTypes) {
    super(source, isDefinition);
    myElementTypes = elementTypes;
  }

  public List<PyType> getElementTypes() {
    return myElementTypes;
  }

  /** The element type when there is one. */
  @Override
  public PyType getIteratedItemType() {
    return myElementTypes.size() == 1 ? myElementTypes.get(0) : null;
  }

  /** The collection class with the qualified name parameterized with the element types, null when there is no such class. */
  public static PyCollectionTypeImpl createTypeByQName(com.intellij.psi.PsiElement anchor, String classQualifiedName, boolean isDefinition,
                                                       List<PyType> elementTypes) {
    PyClass pyClass = com.jetbrains.python.psi.stubs.PyClassNameIndex.findClass(classQualifiedName, anchor.getProject());
    return pyClass == null ? null : new PyCollectionTypeImpl(pyClass, isDefinition, elementTypes);
  }
}
