/*
 * Declares the token types the template lexer produces on top of the Python ones. Tag delimiters
 * frame each template tag; block, super, include, extend and end mark the template directives the
 * parser recognizes. WHITESPACE_TOKENS is shared by the parser definition, which treats them as
 * whitespace, and by the indenting lexer, which uses them to decide whether to measure a base
 * indent after a tag opener.
 */
package com.jetbrains.web2py.templates.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.web2py.templates.Web2PyElementType;

public interface Web2PyTokenTypes {
  /** Used to represent regular HTML tokens */
  public static final Web2PyElementType TEMPLATE_CHARACTERS = new Web2PyElementType("TEMPLATE_CHARACTERS");
  public static final Web2PyElementType WEB2PY_INJECTION_IN_HTML = new Web2PyElementType("WEB2PY_INJECTION_IN_HTML");
  /** Used to delimit a Web2Py Tag */
  public static final IElementType WEB2PY_TAG_START = new Web2PyElementType("WEB2PY_TAG_START");
  public static final IElementType WEB2PY_TAG_END = new Web2PyElementType("WEB2PY_TAG_END");
  /** Represents block tag */
  public static final IElementType WEB2PY_BLOCK = new Web2PyElementType("WEB2PY_BLOCK");

  public static final IElementType WEB2PY_SUPER = new Web2PyElementType("WEB2PY_SUPER");
  /**
   * With WEB2PY_EXTEND, a tag holding this token as a direct child becomes a
   * Web2PyExtendIncludeTag, and the parser accepts an optional single-quoted string after it.
   */
  public static final IElementType WEB2PY_INCLUDE = new Web2PyElementType("WEB2PY_INCLUDE");
  public static final IElementType WEB2PY_EXTEND = new Web2PyElementType("WEB2PY_EXTEND");
  /** Represents the 'end' keyword that's used with various tags */
  public static final IElementType WEB2PY_END = new Web2PyElementType("WEB2PY_END");

  /**
   * Alias for the platform's generic whitespace token, so it can sit in the same set as the Python
   * whitespace tokens.
   */
  public static final IElementType WHITESPACE = TokenType.WHITE_SPACE;
  /**
   * Line breaks are included, so the parser skips them between tokens inside a tag just like
   * spaces.
   */
  public static final TokenSet WHITESPACE_TOKENS = TokenSet.create(PyTokenTypes.LINE_BREAK, PyTokenTypes.SPACE,
    PyTokenTypes.TAB, PyTokenTypes.FORMFEED, Web2PyTokenTypes.WHITESPACE);

}
