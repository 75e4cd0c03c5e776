// Stand-in for the YAML plug-in's YAMLTokenTypes: the tokens of the stand-in YAML lexer.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

/**
 * Line breaks and indents are whitespace here; the YAML plug-in lexes EOL and INDENT tokens.
 */
public interface YAMLTokenTypes {
  IElementType SCALAR_KEY = new IElementType("scalar key", YAMLLanguage.INSTANCE);
  /** A plain scalar; also any text the lexer can not place (tags, anchors, aliases, directives, text past an error). */
  IElementType TEXT = new IElementType("text", YAMLLanguage.INSTANCE);
  IElementType SCALAR_STRING = new IElementType("scalar string", YAMLLanguage.INSTANCE);
  IElementType SCALAR_DSTRING = new IElementType("scalar dstring", YAMLLanguage.INSTANCE);
  /** A block scalar (| or >) with its lines. */
  IElementType SCALAR_TEXT = new IElementType("scalar text", YAMLLanguage.INSTANCE);
  IElementType COLON = new IElementType(":", YAMLLanguage.INSTANCE);
  IElementType SEQUENCE_MARKER = new IElementType("-", YAMLLanguage.INSTANCE);
  IElementType QUESTION = new IElementType("?", YAMLLanguage.INSTANCE);
  IElementType COMMA = new IElementType(",", YAMLLanguage.INSTANCE);
  IElementType LBRACE = new IElementType("{", YAMLLanguage.INSTANCE);
  IElementType RBRACE = new IElementType("}", YAMLLanguage.INSTANCE);
  IElementType LBRACKET = new IElementType("[", YAMLLanguage.INSTANCE);
  IElementType RBRACKET = new IElementType("]", YAMLLanguage.INSTANCE);
  IElementType DOCUMENT_MARKER = new IElementType("---", YAMLLanguage.INSTANCE);
  IElementType DOCUMENT_END = new IElementType("...", YAMLLanguage.INSTANCE);
  IElementType COMMENT = new IElementType("comment", YAMLLanguage.INSTANCE);
}
