/*
 * Python indenting lexer whose token types are overridden by an exact-text lookup in a shared
 * table of Cython words and symbols. The highlighting lexer reads the same table, so parsing and
 * highlighting agree on which texts are Cython keywords. The indentation handling and all other
 * tokens come from the Python lexer.
 */
package com.jetbrains.cython.parser;

import com.google.common.collect.ImmutableMap;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.lexer.PythonIndentingLexer;
import com.jetbrains.python.psi.PyElementType;

import java.util.Map;

public class CythonLexer extends PythonIndentingLexer {
  /**
   * The lookup is case-sensitive, so the uppercase DEF, IF, ELIF and ELSE compile-time forms stay
   * distinct from the lowercase Python keywords. Any token whose whole text is "by" or "include"
   * is reported as a keyword. The immutable map cannot be changed at run time.
   */
  public static final Map<String, PyElementType> CYTHON_KEYWORDS = new ImmutableMap.Builder<String, PyElementType>()
                                                .put("cdef", CythonTokenTypes.CDEF_KEYWORD)
                                                .put("cpdef", CythonTokenTypes.CPDEF_KEYWORD)
                                                .put("cimport", CythonTokenTypes.CIMPORT_KEYWORD)
                                                .put("ctypedef", CythonTokenTypes.CTYPEDEF_KEYWORD)
                                                .put("?", CythonTokenTypes.QUESTION)
                                                .put("!", CythonTokenTypes.EXCLAMATION)
                                                .put("DEF", CythonTokenTypes.UPPPER_DEF_KEYWORD)
                                                .put("IF", CythonTokenTypes.UPPPER_IF_KEYWORD)
                                                .put("ELIF", CythonTokenTypes.UPPER_ELIF_KEYWORD)
                                                .put("ELSE", CythonTokenTypes.UPPER_ELSE_KEYWORD)
                                                .put("by", CythonTokenTypes.BY_KEYWORD)
                                                        .put("include", CythonTokenTypes.INCLUDE_KEYWORD)
                                                .build();

  public CythonLexer() {
  }

  @Override
  public IElementType getTokenType() {
    // This lookup runs before the base type is asked for, so a matching text overrides whatever
    // the Python lexer assigned to that token.
    IElementType tokenType = CYTHON_KEYWORDS.get(getTokenText());
    if (tokenType == null){
      return super.getTokenType();
    }
    return tokenType;
  }
}
