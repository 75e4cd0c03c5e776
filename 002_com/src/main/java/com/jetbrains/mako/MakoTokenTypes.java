/*
 * Declares the token types for Mako text: comments, whitespace and commas, raw template
 * characters, the pieces of tags and attributes, Python code, control structures, substitution
 * delimiters and errors. They are MakoElementType objects like the node types in MakoElementTypes.
 * TEMPLATE_CHARACTERS and MAKO_INJECTION_IN_HTML feed TEMPLATE_DATA there, which splits each file
 * between Mako and its data language.
 */
package com.jetbrains.mako;

import com.jetbrains.mako.psi.impl.MakoElementType;

public interface MakoTokenTypes {

  MakoElementType COMMENT = new MakoElementType("COMMENT");

  MakoElementType WHITESPACE = new MakoElementType("WHITESPACE");

  MakoElementType MAKO_COMMA = new MakoElementType("MAKO_COMMA");

  // template language tokens
  MakoElementType TEMPLATE_CHARACTERS = new MakoElementType("TEMPLATE_CHARACTERS");
  /**
   * TEMPLATE_DATA uses this type as the outer element that marks Mako parts inside the HTML, XML
   * or JavaScript tree.
   */
  MakoElementType MAKO_INJECTION_IN_HTML = new MakoElementType("MAKO_INJECTION_IN_HTML");

  // tag lexer tokens
  MakoElementType MAKO_TAG_START = new MakoElementType("MAKO_TAG_START");
  MakoElementType MAKO_END_TAG_START = new MakoElementType("MAKO_END_TAG_START");
  MakoElementType MAKO_TAG_END = new MakoElementType("MAKO_TAG_END");
  MakoElementType MAKO_TAG_NAME = new MakoElementType("MAKO_TAG_NAME");
  MakoElementType MAKO_QUALIFIED_TAG_NAME = new MakoElementType("MAKO_QUALIFIED_TAG_NAME");
  MakoElementType TAG_END = new MakoElementType("TAG_END");
  MakoElementType EMPTY_TAG_END = new MakoElementType("EMPTY_TAG_END");
  MakoElementType MAKO_COLON = new MakoElementType("MAKO_COLON");
  MakoElementType ATTR_NAME = new MakoElementType("ATTR_NAME");
  MakoElementType MAKO_EQ = new MakoElementType("MAKO_EQ");
  MakoElementType ATTR_VALUE = new MakoElementType("ATTR_VALUE");
  MakoElementType ATTR_START_DELIM = new MakoElementType("ATTR_START_DELIM");
  MakoElementType ATTR_END_DELIM = new MakoElementType("ATTR_END_DELIM");
  MakoElementType ATTR_ID = new MakoElementType("ATTR_ID");

  /**
   * Python source carried as a single token type, separate from the tag tokens around it.
   */
  MakoElementType PYTHON_CODE = new MakoElementType("PYTHON_CODE");

  MakoElementType CONTROL_STRUCTURE = new MakoElementType("CONTROL_STRUCTURE");
  MakoElementType CONTROL_STRUCTURE_END = new MakoElementType("CONTROL_STRUCTURE_END");

  /**
   * The delimiters that open and close an expression substitution.
   */
  MakoElementType SUBSTITUTION_START = new MakoElementType("SUBSTITUTION_START");
  MakoElementType SUBSTITUTION_END = new MakoElementType("SUBSTITUTION_END");

  MakoElementType ERROR = new MakoElementType("ERROR");
}
