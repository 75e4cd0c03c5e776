// Stand-in for the host Python plug-in's AccessDirection.
package com.jetbrains.python.psi;

public enum AccessDirection {
  READ, WRITE, DELETE
}
