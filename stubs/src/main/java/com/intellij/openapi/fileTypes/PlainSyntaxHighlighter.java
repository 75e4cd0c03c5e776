// Stand-in for the IDE host's PlainSyntaxHighlighter: text of a language the host has no highlighter for, as one
// uncoloured token per line.
package com.intellij.openapi.fileTypes;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public class PlainSyntaxHighlighter implements SyntaxHighlighter {
  public static final IElementType TEXT = new IElementType("TEXT", Language.ANY);

  @Override
  public Lexer getHighlightingLexer() {
    return new LexerBase() {
      private CharSequence myBuffer;
      private int myStart;
      private int myEnd;
      private int myBufferEnd;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myBufferEnd = endOffset;
        myStart = myEnd = startOffset;
        advance();
      }

      @Override public int getState() { return 0; }

      @Override public IElementType getTokenType() { return myStart < myBufferEnd ? TEXT : null; }

      @Override public int getTokenStart() { return myStart; }

      @Override public int getTokenEnd() { return myEnd; }

      @Override
      public void advance() {
        myStart = myEnd;
        while (myEnd < myBufferEnd && myBuffer.charAt(myEnd) != '\n') myEnd++;
        if (myEnd < myBufferEnd) myEnd++;
      }

      @Override public CharSequence getBufferSequence() { return myBuffer; }

      @Override public int getBufferEnd() { return myBufferEnd; }
    };
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // This stub gives no attributes for any token, unlike the host's plain highlighter, which
    // gives its plain text attributes.
    return new TextAttributesKey[0];
  }
}
