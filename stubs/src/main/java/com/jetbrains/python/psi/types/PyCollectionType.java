// Stand-in for the host Python plug-in's PyCollectionType: a class type with element types.
package com.jetbrains.python.psi.types;

import java.util.List;

public interface PyCollectionType extends PyClassType {
  List<PyType> getElementTypes();

  PyType getIteratedItemType();
}
