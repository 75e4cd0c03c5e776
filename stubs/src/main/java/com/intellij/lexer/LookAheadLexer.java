// Stand-in for the IDE host's LookAheadLexer: a lexer over a base lexer whose lookAhead may replace the base's
// next token by tokens it adds (addToken), or pass it on.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.Deque;

public class LookAheadLexer extends LexerBase {
  private final Lexer myBaseLexer;
  private final Deque<int[]> myEnds = new ArrayDeque<>();
  private final Deque<IElementType> myTypes = new ArrayDeque<>();
  private int myLastEnd;
  private int myTokenStart;

  public LookAheadLexer(Lexer baseLexer) {
    myBaseLexer = baseLexer;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBaseLexer.start(buffer, startOffset, endOffset, initialState);
    myEnds.clear();
    myTypes.clear();
    myLastEnd = myTokenStart = startOffset;
    fill();
  }

  private void fill() {
    while (myTypes.isEmpty() && myBaseLexer.getTokenType() != null) lookAhead(myBaseLexer);
  }

  protected void lookAhead(Lexer baseLexer) {
    addToken(baseLexer.getTokenEnd(), baseLexer.getTokenType());
    baseLexer.advance();
  }

  protected void addToken(int endOffset, IElementType type) {
    myEnds.addLast(new int[]{endOffset});
    myTypes.addLast(type);
  }

  /**
   * Always 0 in this stub; the platform gives the state the base lexer had at the current token.
   */
  @Override public int getState() { return 0; }

  @Override public IElementType getTokenType() { return myTypes.peekFirst(); }

  @Override public int getTokenStart() { return myTokenStart; }

  @Override public int getTokenEnd() { return myEnds.isEmpty() ? myTokenStart : myEnds.peekFirst()[0]; }

  @Override
  public void advance() {
    if (myTypes.isEmpty()) return;
    myTokenStart = myEnds.pollFirst()[0];
    myTypes.pollFirst();
    fill();
  }

  @Override public CharSequence getBufferSequence() { return myBaseLexer.getBufferSequence(); }

  @Override public int getBufferEnd() { return myBaseLexer.getBufferEnd(); }
}
