/*
 * Answers each category query of the Python dialect contributor base with a fixed set built anew
 * by TokenSet.create on every call. Apart from the keyword set, the sets hold Cython parser node
 * types, and some nodes sit in more than one set.
 */
package com.jetbrains.cython;

import com.intellij.psi.tree.TokenSet;
import com.jetbrains.cython.parser.CythonTokenTypes;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PythonDialectsTokenSetContributorBase;

/**
 * Tells the Python plug-in which Cython tokens and nodes play which Python part: Cython keywords are keywords,
 * Cython expressions and references are expressions, Cython declarations are statements, functions and classes.
 */
public class CythonTokenSetContributor extends PythonDialectsTokenSetContributorBase {
  @Override
  public TokenSet getKeywordTokens() {
    // This is the only set drawn from CythonTokenTypes, which are lexer tokens; every other method
    // here returns parser node types from CythonElementTypes.
    return TokenSet.create(CythonTokenTypes.CDEF_KEYWORD, CythonTokenTypes.CPDEF_KEYWORD, CythonTokenTypes.CIMPORT_KEYWORD,
                           CythonTokenTypes.CTYPEDEF_KEYWORD, CythonTokenTypes.UPPPER_DEF_KEYWORD, CythonTokenTypes.UPPPER_IF_KEYWORD,
                           CythonTokenTypes.UPPER_ELIF_KEYWORD, CythonTokenTypes.UPPER_ELSE_KEYWORD, CythonTokenTypes.BY_KEYWORD,
                           CythonTokenTypes.INCLUDE_KEYWORD);
  }

  @Override
  public TokenSet getExpressionTokens() {
    // REFERENCE_EXPRESSION is listed here and again, alone, in getReferenceExpressionTokens, so a
    // Cython name counts both as an expression and as a reference; the other four C expressions
    // appear only in this set.
    return TokenSet.create(CythonElementTypes.REFERENCE_EXPRESSION, CythonElementTypes.TYPECAST_EXPRESSION,
                           CythonElementTypes.ADDRESS_EXPRESSION, CythonElementTypes.SIZEOF_EXPRESSION, CythonElementTypes.NEW_EXPRESSION);
  }

  @Override
  public TokenSet getReferenceExpressionTokens() {
    return TokenSet.create(CythonElementTypes.REFERENCE_EXPRESSION);
  }

  @Override
  public TokenSet getStatementTokens() {
    // FUNCTION_DECLARATION and CLASS_DECLARATION are statements here and also have sets of their
    // own below; single VARIABLE nodes are left out, and their enclosing VARIABLE_LIST stands as
    // the statement.
    return TokenSet.create(CythonElementTypes.CDEF_BLOCK, CythonElementTypes.CLASS_DECLARATION, CythonElementTypes.FUNCTION_DECLARATION,
                           CythonElementTypes.STRUCT_OR_UNION_DECLARATION, CythonElementTypes.ENUM_DECLARATION,
                           CythonElementTypes.FUSED_TYPE_DECLARATION, CythonElementTypes.TYPEDEF_STATEMENT,
                           CythonElementTypes.PROPERTY_DECLARATION, CythonElementTypes.VARIABLE_LIST, CythonElementTypes.CIMPORT_STATEMENT,
                           CythonElementTypes.FROM_CIMPORT_STATEMENT, CythonElementTypes.INCLUDE_STATEMENT,
                           CythonElementTypes.MACRO_DEF_STATEMENT, CythonElementTypes.MACRO_IF_STATEMENT);
  }

  @Override
  public TokenSet getFunctionDeclarationTokens() {
    return TokenSet.create(CythonElementTypes.FUNCTION_DECLARATION);
  }

  @Override
  public TokenSet getClassDeclarationTokens() {
    return TokenSet.create(CythonElementTypes.CLASS_DECLARATION);
  }

  @Override
  public TokenSet getParameterTokens() {
    // NAMED_PARAMETER is built from its own CythonParameterElementType class rather than a plain
    // PyElementType.
    return TokenSet.create(CythonElementTypes.NAMED_PARAMETER);
  }
}
