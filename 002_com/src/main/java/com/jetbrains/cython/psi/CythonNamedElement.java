package com.jetbrains.cython.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyTypedElement;

/**
 * A Cython declaration with a name: a C variable, struct or union, enum, fused type, typedef, cdef class or
 * function. Its name sits in a name declarator.
 */
public interface CythonNamedElement extends PyElement, PsiNameIdentifierOwner, PyTypedElement {
  /**
   * Null when the element has no name declarator; name, name node and identifier are then null
   * too.
   */
  CythonNameDecl getNameDecl();

  /** A declaration without a body (a struct without fields, a class or function without statements). */
  boolean isForwardDeclaration();
}
