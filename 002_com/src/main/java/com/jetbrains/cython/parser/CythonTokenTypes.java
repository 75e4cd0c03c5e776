/*
 * Holds the token types for Cython-only keywords and punctuation, which the Cython statement
 * parser matches alongside Python's token types to choose its branches.
 */
package com.jetbrains.cython.parser;

import com.jetbrains.python.psi.PyElementType;

public class CythonTokenTypes {
  /**
   * The private constructor stops instantiation; the class only provides shared constants that are
   * compared by identity.
   */
  private CythonTokenTypes() {

  }
  public static final PyElementType CDEF_KEYWORD = new PyElementType("CDEF_KEYWORD");
  public static final PyElementType CPDEF_KEYWORD = new PyElementType("CPDEF_KEYWORD");
  public static final PyElementType CIMPORT_KEYWORD = new PyElementType("CIMPORT_KEYWORD");
  public static final PyElementType CTYPEDEF_KEYWORD = new PyElementType("CTYPEDEF_KEYWORD");
  public static final PyElementType QUESTION = new PyElementType("QUESTION");
  public static final PyElementType EXCLAMATION = new PyElementType("EXCLAMATION");
  public static final PyElementType UPPPER_DEF_KEYWORD = new PyElementType("UPPER_DEF_KEYWORD");
  public static final PyElementType UPPPER_IF_KEYWORD = new PyElementType("UPPER_IF_KEYWORD");
  public static final PyElementType UPPER_ELIF_KEYWORD = new PyElementType("UPPER_ELIF_KEYWORD");
  public static final PyElementType UPPER_ELSE_KEYWORD = new PyElementType("UPPER_ELSE_KEYWORD");
  public static final PyElementType BY_KEYWORD = new PyElementType("BY_KEYWORD");
  public static final PyElementType INCLUDE_KEYWORD = new PyElementType("INCLUDE_KEYWORD");
}
