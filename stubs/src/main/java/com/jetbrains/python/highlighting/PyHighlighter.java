// Stand-in for the host Python plug-in's PyHighlighter: the Python colours of keywords (its own and the
// dialects'), strings and comments over a highlighting lexer.
package com.jetbrains.python.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.lexer.PythonHighlightingLexer;
import com.jetbrains.python.psi.LanguageLevel;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class PyHighlighter implements SyntaxHighlighter {
  public static final TextAttributesKey PY_KEYWORD = createTextAttributesKey("PY.KEYWORD");
  public static final TextAttributesKey PY_BYTE_STRING = createTextAttributesKey("PY.STRING.B");
  public static final TextAttributesKey PY_LINE_COMMENT = createTextAttributesKey("PY.LINE_COMMENT");

  private final LanguageLevel myLanguageLevel;

  public PyHighlighter(LanguageLevel languageLevel) {
    myLanguageLevel = languageLevel;
  }

  protected Lexer createHighlightingLexer(LanguageLevel languageLevel) {
    return new PythonHighlightingLexer(languageLevel);
  }

  @Override
  public Lexer getHighlightingLexer() {
    return createHighlightingLexer(myLanguageLevel);
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    if (PythonDialectsTokenSetProvider.INSTANCE.getKeywordTokens().contains(tokenType)) return new TextAttributesKey[]{PY_KEYWORD};
    // Every string token, byte or unicode, gets PY_BYTE_STRING in this stub, whereas PyHighlighter
    // gives unicode strings their own key.
    if (PyTokenTypes.STRING_NODES.contains(tokenType)) return new TextAttributesKey[]{PY_BYTE_STRING};
    if (tokenType == PyTokenTypes.END_OF_LINE_COMMENT) return new TextAttributesKey[]{PY_LINE_COMMENT};
    // Numbers and operators get no colour here, unlike in PyHighlighter.
    return new TextAttributesKey[0];
  }
}
