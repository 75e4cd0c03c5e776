// Stand-in for the host Python plug-in's PyClassLikeType.
package com.jetbrains.python.psi.types;

public interface PyClassLikeType extends PyType {
  default String getClassQName() {
    return null;
  }
}
