package com.jetbrains.cython.psi;

import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;

import java.util.List;

/**
 * An element whose body declares Cython names: a file, a cdef class, a function, a struct or union.
 */
public interface CythonScopeOwner extends ScopeOwner {
  /**
   * Declarations directly in this scope, in source order; findDeclaration relies on this order.
   */
  List<? extends CythonNamedElement> getCythonNamedElements();
}
