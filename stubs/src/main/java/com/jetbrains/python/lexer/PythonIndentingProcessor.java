// Stand-in for the host Python plug-in's PythonIndentingProcessor: runs a template language's flex lexer (adjacent
// tokens of the given types merged) and, outside brackets, turns each Python LINE_BREAK into STATEMENT_BREAK (after
// a line with code), LINE_BREAK and zero-length INDENT/DEDENT tokens; at the end a STATEMENT_BREAK and the DEDENTs
// left. Subclasses queue tokens of their own and move their block's base indent.
package com.jetbrains.python.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PythonIndentingProcessor extends LexerBase {
  private final Lexer myBase;
  private final ArrayDeque<Object[]> myTokenQueue = new ArrayDeque<>();
  private final List<int[]> mySkippedComments = new ArrayList<>();
  private int myBaseIndex;
  private int myProcessedIndex;
  private int myBraceLevel;
  private boolean myEndProcessed;
  protected final ArrayDeque<Integer> myIndentStack = new ArrayDeque<>();
  protected int myLastNewLineIndent;
  protected boolean myLineHasSignificantTokens;

  public PythonIndentingProcessor(FlexLexer lexer, TokenSet tokensToMerge) {
    myBase = new MergingLexerAdapter(new FlexAdapter(lexer), tokensToMerge);
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    checkStartState(startOffset, initialState);
    myBase.start(buffer, startOffset, endOffset, initialState);
    myTokenQueue.clear();
    myIndentStack.clear();
    myIndentStack.push(0);
    myLastNewLineIndent = 0;
    myLineHasSignificantTokens = false;
    myBraceLevel = 0;
    myEndProcessed = false;
    myBaseIndex = 0;
    myProcessedIndex = 0;
    processSpecialTokens();
  }

  protected void checkStartState(int startOffset, int initialState) {
    if (initialState != 0) throw new IllegalStateException("Indenting lexer does not support incremental lexing");
  }

  @Override public int getState() { return 0; }

  @Override
  public IElementType getTokenType() {
    return myTokenQueue.isEmpty() ? getBaseTokenType() : (IElementType)myTokenQueue.peekFirst()[0];
  }

  @Override
  public int getTokenStart() {
    return myTokenQueue.isEmpty() ? getBaseTokenStart() : (Integer)myTokenQueue.peekFirst()[1];
  }

  @Override
  public int getTokenEnd() {
    return myTokenQueue.isEmpty() ? myBase.getTokenEnd() : (Integer)myTokenQueue.peekFirst()[2];
  }

  @Override
  public void advance() {
    if (!myTokenQueue.isEmpty()) {
      myTokenQueue.removeFirst();
    }
    else {
      advanceBase();
    }
    if (myTokenQueue.isEmpty() && myProcessedIndex != myBaseIndex) {
      myProcessedIndex = myBaseIndex;
      processSpecialTokens();
    }
  }

  @Override public CharSequence getBufferSequence() { return myBase.getBufferSequence(); }

  @Override public int getBufferEnd() { return myBase.getBufferEnd(); }

  protected IElementType getBaseTokenType() { return myBase.getTokenType(); }

  protected int getBaseTokenStart() { return myBase.getTokenStart(); }

  protected void advanceBase() {
    myBase.advance();
    myBaseIndex++;
  }

  protected void pushToken(IElementType type, int start, int end) {
    myTokenQueue.addLast(new Object[]{type, start, end});
  }

  protected IElementType getCommentTokenType() {
    return PyTokenTypes.END_OF_LINE_COMMENT;
  }

  private boolean isWhitespace(IElementType type) {
    return PyTokenTypes.WHITESPACE.contains(type) || type == TokenType.WHITE_SPACE || type == PyTokenTypes.LINE_BREAK;
  }

  private boolean isComment(IElementType type) {
    return type == getCommentTokenType() || type == PyTokenTypes.END_OF_LINE_COMMENT;
  }

  /** Looks at the base token just reached: a line break at bracket level 0, the end, or a token of a line. */
  protected void processSpecialTokens() {
    myProcessedIndex = myBaseIndex;
    IElementType type = getBaseTokenType();
    if (type == PyTokenTypes.LINE_BREAK) {
      if (myBraceLevel == 0) processLineBreak(getBaseTokenStart());
    }
    else if (type == null) {
      if (myEndProcessed) return;
      myEndProcessed = true;
      int end = getBaseTokenStart();
      if (myLineHasSignificantTokens) pushToken(PyTokenTypes.STATEMENT_BREAK, end, end);
      myLineHasSignificantTokens = false;
      while (myIndentStack.size() > 1 && myIndentStack.peek() > 0) {
        myIndentStack.pop();
        pushToken(PyTokenTypes.DEDENT, end, end);
      }
    }
    else if (!isWhitespace(type) && !isComment(type)) {
      myLineHasSignificantTokens = true;
      if (type == PyTokenTypes.LPAR || type == PyTokenTypes.LBRACKET || type == PyTokenTypes.LBRACE) myBraceLevel++;
      if ((type == PyTokenTypes.RPAR || type == PyTokenTypes.RBRACKET || type == PyTokenTypes.RBRACE) && myBraceLevel > 0) {
        myBraceLevel--;
      }
    }
  }

  /** A line break at bracket level 0: ends the statement, then indents or dedents to the next code line. */
  protected void processLineBreak(int startPos) {
    if (myLineHasSignificantTokens) pushToken(PyTokenTypes.STATEMENT_BREAK, startPos, startPos);
    myLineHasSignificantTokens = false;
    advanceBase();
    int indent = getNextLineIndent();
    int from = startPos;
    for (int[] comment : mySkippedComments) {
      pushToken(PyTokenTypes.LINE_BREAK, from, comment[0]);
      pushToken(getCommentTokenType(), comment[0], comment[1]);
      from = comment[1];
    }
    int next = getBaseTokenStart();
    if (next > from) pushToken(PyTokenTypes.LINE_BREAK, from, next);
    if (getBaseTokenType() == null) return;
    if (indent > myIndentStack.peek()) {
      myIndentStack.push(indent);
      pushToken(PyTokenTypes.INDENT, next, next);
    }
    else {
      while (indent < myIndentStack.peek() && myIndentStack.size() > 1) {
        myIndentStack.pop();
        pushToken(PyTokenTypes.DEDENT, next, next);
      }
    }
    myLastNewLineIndent = indent;
  }

  /** Moves the base lexer over blank lines and comment lines to the next code token; its column is the indent. */
  protected int getNextLineIndent() {
    mySkippedComments.clear();
    while (getBaseTokenType() != null && (isWhitespace(getBaseTokenType()) || isComment(getBaseTokenType()))) {
      if (isComment(getBaseTokenType())) mySkippedComments.add(new int[]{getBaseTokenStart(), myBase.getTokenEnd()});
      advanceBase();
    }
    CharSequence text = getBufferSequence();
    int pos = getBaseTokenStart();
    int lineStart = pos;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n' && text.charAt(lineStart - 1) != '\r') lineStart--;
    int indent = 0;
    for (int i = lineStart; i < pos; i++) indent = text.charAt(i) == '\t' ? indent + 8 - indent % 8 : indent + 1;
    return indent;
  }
}
