// Stand-in for the IDE host's MergingLexerAdapter: runs of tokens of one type from the given set become one token.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class MergingLexerAdapter extends LexerBase {
  private final Lexer myOriginal;
  private final TokenSet myTokensToMerge;
  private IElementType myTokenType;
  private int myTokenStart;
  private int myState;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    myOriginal = original;
    myTokensToMerge = tokensToMerge;
  }

  public Lexer getDelegate() {
    return myOriginal;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myOriginal.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  private void locateToken() {
    if (myTokenType != null) return;
    myTokenType = myOriginal.getTokenType();
    myTokenStart = myOriginal.getTokenStart();
    myState = myOriginal.getState();
    if (myTokenType == null) return;
    myOriginal.advance();
    if (myTokensToMerge.contains(myTokenType)) {
      while (myOriginal.getTokenType() == myTokenType) myOriginal.advance();
    }
  }

  @Override public int getState() { locateToken(); return myState; }

  @Override public IElementType getTokenType() { locateToken(); return myTokenType; }

  @Override public int getTokenStart() { locateToken(); return myTokenStart; }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenType == null ? myTokenStart : myOriginal.getTokenType() == null ? myOriginal.getBufferEnd() : myOriginal.getTokenStart();
  }

  @Override public void advance() { locateToken(); myTokenType = null; }

  @Override public CharSequence getBufferSequence() { return myOriginal.getBufferSequence(); }

  @Override public int getBufferEnd() { return myOriginal.getBufferEnd(); }
}
