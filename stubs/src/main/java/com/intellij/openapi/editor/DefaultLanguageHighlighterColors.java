// Stand-in for the IDE host's DefaultLanguageHighlighterColors: only the keys this plug-in uses.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public interface DefaultLanguageHighlighterColors {
  TextAttributesKey SEMICOLON = createTextAttributesKey("DEFAULT_SEMICOLON");
  /**
   * Made with no fallback key here; the host's CONSTANT key falls back to its IDENTIFIER key.
   */
  TextAttributesKey CONSTANT = createTextAttributesKey("DEFAULT_CONSTANT");
  TextAttributesKey KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD");
  TextAttributesKey NUMBER = createTextAttributesKey("DEFAULT_NUMBER");
  TextAttributesKey BRACES = createTextAttributesKey("DEFAULT_BRACES");
  TextAttributesKey STRING = createTextAttributesKey("DEFAULT_STRING");
  TextAttributesKey OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN");
  TextAttributesKey LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT");
  TextAttributesKey TEMPLATE_LANGUAGE_COLOR = createTextAttributesKey("DEFAULT_TEMPLATE_LANGUAGE_COLOR");
  TextAttributesKey MARKUP_TAG = createTextAttributesKey("DEFAULT_TAG");
}
