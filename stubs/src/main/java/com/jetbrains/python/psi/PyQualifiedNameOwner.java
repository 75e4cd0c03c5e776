// Stand-in for the host Python plug-in's PyQualifiedNameOwner: an element with a dotted qualified name.
package com.jetbrains.python.psi;

public interface PyQualifiedNameOwner extends PyElement {
  String getQualifiedName();
}
