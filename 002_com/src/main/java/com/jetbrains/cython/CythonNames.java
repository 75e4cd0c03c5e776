/*
 * Holds string constants for Cython file extensions, base type names, type and visibility
 * modifiers, calling conventions and keyword sets. The keyword completion contributor reads its
 * keyword and modifier constants through a static import.
 */
package com.jetbrains.cython;

import com.google.common.collect.ImmutableSet;

public class CythonNames {
  /**
   * Private constructor, so the class is used only for its static constants.
   */
  private CythonNames() {}

  public static final String DEFINITION_EXT = "pxd";
  public static final String REGULAR_EXT = "pyx";
  public static final String INCLUDE_EXT = "pxi";

  /**
   * Built from DEFINITION_EXT, so it reads __init__.pxd.
   */
  public static final String DEFINITION_PACKAGE_INIT = String.format("__init__.%s", DEFINITION_EXT);

  public static final ImmutableSet<String> BASE_C_TYPES = ImmutableSet.of("void", "char", "int", "float", "double", "bint");
  public static final ImmutableSet<String> BASE_CYTHON_TYPES =
    ImmutableSet.of("Py_UNICODE", "Py_UCS4", "Py_ssize_t", "ssize_t", "size_t", "unicode", "Py_buffer", "Py_complex");
  public static final ImmutableSet<String> BASE_TYPE_MODIFIERS = ImmutableSet.of("short", "long", "signed", "unsigned", "const");

  public static final String EXTERN = "extern";
  public static final String PUBLIC = "public";
  public static final String READONLY = "readonly";
  /**
   * Completion offers these three after cdef or cpdef. A leaf with any of these texts also lets
   * api and the struct-like words follow.
   */
  public static final ImmutableSet<String> VISIBILITY_MODIFIERS = ImmutableSet.of(EXTERN, PUBLIC, READONLY);

  /**
   * Completion offers these anywhere inside a name declaration.
   */
  public static final ImmutableSet<String> CALLING_CONVENTIONS = ImmutableSet.of("__stdcall", "__cdecl", "__fastcall");

  public static final String API = "api";

  public static final String STRUCT = "struct";
  public static final String UNION = "union";
  public static final String ENUM = "enum";
  public static final String PACKED = "packed";

  public static final String CPPCLASS = "cppclass";

  public static final String FUSED = "fused";

  /**
   * The words nogil and gil are in both this set and BUILTINS.
   */
  public static final ImmutableSet<String> NON_RESERVED_KEYWORDS =
    ImmutableSet.of(API, "complex", ENUM, "gil", "inline", "nogil", PACKED, "property", "sizeof", STRUCT, UNION,
                    "namespace", CPPCLASS, "new", FUSED);

  public static final String CDEF_KEYWORD = "cdef";
  public static final String CPDEF_KEYWORD = "cpdef";
  public static final String CIMPORT_KEYWORD = "cimport";
  public static final String CTYPEDEF_KEYWORD = "ctypedef";
  /**
   * These upper-case macro words are kept distinct from the lower-case def, if, elif and else.
   */
  public static final String UPPER_DEF_KEYWORD = "DEF";
  public static final String UPPER_IF_KEYWORD = "IF";
  public static final String UPPER_ELIF_KEYWORD = "ELIF";
  public static final String UPPER_ELSE_KEYWORD = "ELSE";
  public static final String BY_KEYWORD = "by";
  public static final String INCLUDE_KEYWORD = "include";
  public static final String CLASS_KEYWORD = "class";
  public static final String FROM_KEYWORD = "from";

  /**
   * Twelve words, all defined just above, including class and from.
   */
  public static final ImmutableSet<String> RESERVED_KEYWORDS =
    ImmutableSet.of(CDEF_KEYWORD, CPDEF_KEYWORD, CIMPORT_KEYWORD, CTYPEDEF_KEYWORD,
                    UPPER_DEF_KEYWORD, UPPER_IF_KEYWORD, UPPER_ELIF_KEYWORD, UPPER_ELSE_KEYWORD,
                    BY_KEYWORD, INCLUDE_KEYWORD, CLASS_KEYWORD, FROM_KEYWORD);

  public static final ImmutableSet<String> BUILTINS = ImmutableSet.of("NULL", "nogil", "gil");
}
