/*
 * Maps web2py template tokens to colour keys. Python keywords, single-quoted strings and line
 * comments reuse the Python plugin's keys. The extend, include, super, block and end directives
 * share one keyword key. The lookup table is static and filled once, on first construction, and
 * Web2PyFlexLexer produces the tokens that are looked up.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.google.common.collect.Maps;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.highlighting.PyHighlighter;
import com.jetbrains.web2py.templates.lexer.Web2PyFlexLexer;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Web2PySyntaxHighlighter extends SyntaxHighlighterBase implements Web2PyTokenTypes {
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = Maps.newHashMap();

  /**
   * Volatile so that a thread seeing true also sees the map entries written before it was set,
   * which lets later constructors skip the lock.
   */
  private static volatile boolean ourInitialized = false;
  
  /**
   * Falls back to the default keyword colour unless a scheme overrides WEB2PY.EXTEND.
   */
  public static final TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey("WEB2PY.EXTEND", DefaultLanguageHighlighterColors.KEYWORD);


  public Web2PySyntaxHighlighter() {
    if (!ourInitialized) {

      synchronized (Web2PySyntaxHighlighter.class) {
        if (!ourInitialized) {
          //  fill pycharm highlighters
          fillMap(ATTRIBUTES, PythonDialectsTokenSetProvider.INSTANCE.getKeywordTokens(), PyHighlighter.PY_KEYWORD);
          ATTRIBUTES.put(PyTokenTypes.SINGLE_QUOTED_STRING, PyHighlighter.PY_BYTE_STRING);
          ATTRIBUTES.put(PyTokenTypes.END_OF_LINE_COMMENT, PyHighlighter.PY_LINE_COMMENT);

          //  fill web2py highlighters
          ATTRIBUTES.put(WEB2PY_EXTEND, KEYWORD);
          ATTRIBUTES.put(WEB2PY_INCLUDE, KEYWORD);
          ATTRIBUTES.put(WEB2PY_SUPER, KEYWORD);
          ATTRIBUTES.put(WEB2PY_BLOCK, KEYWORD);
          ATTRIBUTES.put(WEB2PY_END, KEYWORD);
          
          ourInitialized = true;
        }
      }

    }
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // A token with no entry gives a null key, which pack turns into no highlight.
    return pack(ATTRIBUTES.get(tokenType));
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    return new Web2PyFlexLexer();
  }
}
