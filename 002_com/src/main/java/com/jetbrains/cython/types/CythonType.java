package com.jetbrains.cython.types;

import com.jetbrains.python.psi.types.PyType;

/**
 * A type that comes from a C declaration in a Cython file.
 */
public interface CythonType extends PyType {
}
