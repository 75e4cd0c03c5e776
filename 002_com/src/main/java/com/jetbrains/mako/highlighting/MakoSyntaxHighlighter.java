/*
 * Maps each token produced by MakoFlexLexer to an editor color key so Mako templates get
 * highlighting. A static map holds the Mako-specific tokens (comments, tag pieces, control
 * structures, attributes), and each key derives from a platform default color, so color schemes
 * still apply. The first constructor call adds the Python keyword tokens and single-quoted strings
 * to that same map, and a volatile flag makes that fill run once across threads. The platform
 * pairs getTokenHighlights with the lexer returned by getHighlightingLexer.
 */
package com.jetbrains.mako.highlighting;

import com.google.common.collect.Maps;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.XmlHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.lexer.MakoFlexLexer;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.highlighting.PyHighlighter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MakoSyntaxHighlighter extends SyntaxHighlighterBase implements MakoTokenTypes {
  public static final TextAttributesKey LINE_COMMENT = TextAttributesKey.createTextAttributesKey(
    "MAKO.LINE_COMMENT",
    DefaultLanguageHighlighterColors.LINE_COMMENT
  );
  public static final TextAttributesKey TAG_ID = TextAttributesKey.createTextAttributesKey(
    "MAKO.TAG_ID",
    DefaultLanguageHighlighterColors.KEYWORD
  );
  public static final TextAttributesKey CONTROL_STRUCTURE_ID = TextAttributesKey.createTextAttributesKey(
    "MAKO.CONTROL_STRUCTURE_ID",
    DefaultLanguageHighlighterColors.KEYWORD
  );
  public static final TextAttributesKey SUBSTITUTION = TextAttributesKey.createTextAttributesKey(
    "MAKO.SUBSTITUTION",
    DefaultLanguageHighlighterColors.TEMPLATE_LANGUAGE_COLOR
  );

  public static final TextAttributesKey ATTRIBUTE_NAME = TextAttributesKey.createTextAttributesKey(
    "MAKO.ATTRIBUTE_NAME",
    XmlHighlighterColors.HTML_ATTRIBUTE_NAME
  );
  public static final TextAttributesKey ATTRIBUTE_VALUE = TextAttributesKey.createTextAttributesKey(
    "MAKO.ATTRIBUTE_VALUE",
    XmlHighlighterColors.HTML_ATTRIBUTE_VALUE
  );
  public static final TextAttributesKey TAG = TextAttributesKey.createTextAttributesKey(
    "MAKO.TAG",
    DefaultLanguageHighlighterColors.MARKUP_TAG
  );
  /**
   * Keyed by token type and shared by every instance; a token type never put into it gets no
   * highlighting key.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = Maps.newHashMap();

  static {
    ATTRIBUTES.put(COMMENT, LINE_COMMENT);
    ATTRIBUTES.put(MAKO_TAG_NAME, TAG_ID);
    ATTRIBUTES.put(CONTROL_STRUCTURE, CONTROL_STRUCTURE_ID);
    ATTRIBUTES.put(CONTROL_STRUCTURE_END, CONTROL_STRUCTURE_ID);
    ATTRIBUTES.put(ATTR_NAME, ATTRIBUTE_NAME);
    // The equals sign between an attribute name and its value takes the name color, while both
    // quote delimiters and the value itself take the value color.
    ATTRIBUTES.put(MAKO_EQ, ATTRIBUTE_NAME);
    ATTRIBUTES.put(ATTR_VALUE, ATTRIBUTE_VALUE);
    ATTRIBUTES.put(ATTR_END_DELIM, ATTRIBUTE_VALUE);
    ATTRIBUTES.put(ATTR_START_DELIM, ATTRIBUTE_VALUE);
    ATTRIBUTES.put(ATTR_ID, ATTRIBUTE_VALUE);
    ATTRIBUTES.put(MAKO_TAG_START, TAG);
    ATTRIBUTES.put(MAKO_TAG_END, TAG);
    ATTRIBUTES.put(MAKO_END_TAG_START, TAG);
    ATTRIBUTES.put(TAG_END, TAG);
    ATTRIBUTES.put(EMPTY_TAG_END, TAG);
  }


  /**
   * Set to true only after both additions in the constructor finish inside the lock; being
   * volatile, a thread that reads true also sees the filled map.
   */
  private static volatile boolean ourInitialized;

  public MakoSyntaxHighlighter() {
    if (!ourInitialized) {
      synchronized (MakoSyntaxHighlighter.class) {
        if (!ourInitialized) {
          // Every Python keyword token from the dialect provider gets the Python keyword color;
          // this runs after the static Mako entries, so a token in both sets ends up with the
          // keyword color.
          fillMap(
            ATTRIBUTES,
            PythonDialectsTokenSetProvider.INSTANCE.getKeywordTokens(),
            PyHighlighter.PY_KEYWORD
          );
          // Single-quoted strings take the Python byte-string color rather than a Mako key.
          ATTRIBUTES.put(PyTokenTypes.SINGLE_QUOTED_STRING, PyHighlighter.PY_BYTE_STRING);
          ourInitialized = true;
        }
      }
    }
  }

  @Override
  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // Gives an empty array for any token type not put into the map, and otherwise a one-element
    // array.
    return pack(ATTRIBUTES.get(tokenType));
  }

  @Override
  @NotNull
  public Lexer getHighlightingLexer() {
    return new MakoFlexLexer();
  }
}
