/*
 * Declares the token kinds the flex scanner produces for templates: plain template text, TAL,
 * METAL and i18n attribute parts, attribute delimiters, substitution openers and Python code tags.
 * Whitespace reuses the platform's own whitespace type.
 */
package com.jetbrains.pyramid.templates.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.pyramid.templates.ChameleonElementType;

public interface ChameleonTokenTypes {

  // Chameleon tokens
  ChameleonElementType TEMPLATE_CHARACTERS = new ChameleonElementType("TEMPLATE_CHARACTERS");
  ChameleonElementType CHAMELEON_INJECTION_IN_HTML = new ChameleonElementType("CHAMELEON_INJECTION_IN_HTML");


  IElementType TAL_STATEMENT = new ChameleonElementType("TAL_STATEMENT");
  IElementType METAL_STATEMENT = new ChameleonElementType("METAL_STATEMENT");
  IElementType I18N_STATEMENT = new ChameleonElementType("I18N_STATEMENT");
  IElementType TAL_STATEMENT_NAME = new ChameleonElementType("TAL_STATEMENT_NAME");
  IElementType EQ = new ChameleonElementType("EQ");
  // ${ %{
  // ${expr} %{expr} <?py py code ?>

  IElementType PYTHON_TAG_START = new ChameleonElementType("PYTHON_TAG_START");
  IElementType PYTHON_TAG_END = new ChameleonElementType("PYTHON_TAG_END");
  IElementType ATTR_START_DELIM = new ChameleonElementType("ATTR_START_DELIM");
  IElementType ATTR_END_DELIM = new ChameleonElementType("ATTR_END_DELIM");
  IElementType SUBSTITUTION = new ChameleonElementType("SUBSTITUTION");
  IElementType SUBSTITUTION_EXPR = new ChameleonElementType("SUBSTITUTION_EXPR");
  /**
   * When the indenting lexer sees this token, it marks that a statement break is due before the
   * tag end; the parser skips one such token directly after a tag start.
   */
  IElementType PYTHON_CODE = new ChameleonElementType("PYTHON_CODE");
  IElementType WHITESPACE = TokenType.WHITE_SPACE;
}
