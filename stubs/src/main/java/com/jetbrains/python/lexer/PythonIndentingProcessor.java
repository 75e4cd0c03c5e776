// Stand-in for the host Python plug-in's PythonIndentingProcessor: a merging lexer over a JFlex lexer that adds the
// Python layout tokens. At a line break outside brackets it gives a zero-width STATEMENT_BREAK (when the line held
// Python code) and, before the first code token of the next line, INDENT/DEDENT tokens from the indent stack. Tokens
// added with pushToken come out before the current base token. Only Python tokens count as code.
package com.jetbrains.python.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyElementType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

public class PythonIndentingProcessor extends MergingLexerAdapter {
  private static final TokenSet LAYOUT = TokenSet.create(PyTokenTypes.SPACE, PyTokenTypes.TAB, PyTokenTypes.FORMFEED,
                                                         PyTokenTypes.LINE_BREAK, PyTokenTypes.END_OF_LINE_COMMENT);
  private final Deque<Object[]> myTokenQueue = new ArrayDeque<>();
  protected final Stack<Integer> myIndentStack = new Stack<>();
  protected int myLastNewLineIndent;
  protected boolean myLineHasSignificantTokens;
  protected int myBraceLevel;
  private boolean myEndProcessed;

  public PythonIndentingProcessor(FlexLexer lexer, TokenSet tokensToMerge) {
    super(new FlexAdapter(lexer), tokensToMerge);
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    checkStartState(startOffset, initialState);
    super.start(buffer, startOffset, endOffset, initialState);
    myTokenQueue.clear();
    myIndentStack.clear();
    myIndentStack.push(0);
    myLastNewLineIndent = 0;
    myLineHasSignificantTokens = false;
    myBraceLevel = 0;
    myEndProcessed = false;
    processSpecialTokens();
  }

  protected void checkStartState(int startOffset, int initialState) {
    if (initialState != 0) throw new IllegalStateException("Indenting lexer does not support incremental lexing");
  }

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
    return myTokenQueue.isEmpty() ? super.getTokenEnd() : (Integer)myTokenQueue.peekFirst()[2];
  }

  @Override
  public void advance() {
    if (!myTokenQueue.isEmpty()) {
      myTokenQueue.removeFirst();
      return;
    }
    advanceBase();
    processSpecialTokens();
  }

  protected IElementType getBaseTokenType() {
    return super.getTokenType();
  }

  protected int getBaseTokenStart() {
    return super.getTokenStart();
  }

  /** Moves the base lexer on by one token, noting whether the token left was code. */
  protected void advanceBase() {
    if (isSignificant(getBaseTokenType())) myLineHasSignificantTokens = true;
    super.advance();
  }

  /** Adds a token before the current base token; a statement break ends the code of its line. */
  protected void pushToken(IElementType type, int start, int end) {
    if (type == PyTokenTypes.STATEMENT_BREAK) myLineHasSignificantTokens = false;
    myTokenQueue.addLast(new Object[]{type, start, end});
  }

  protected IElementType getCommentTokenType() {
    return PyTokenTypes.END_OF_LINE_COMMENT;
  }

  private boolean isSignificant(IElementType type) {
    return type instanceof PyElementType && !LAYOUT.contains(type) && type != getCommentTokenType();
  }

  /** Adds the layout tokens due before the current base token. */
  protected void processSpecialTokens() {
    IElementType type = getBaseTokenType();
    if (type == null) {
      if (myEndProcessed) return;
      myEndProcessed = true;
      int end = getBufferEnd();
      if (myLineHasSignificantTokens) pushToken(PyTokenTypes.STATEMENT_BREAK, end, end);
      myLineHasSignificantTokens = false;
      while (myIndentStack.size() > 1 && myIndentStack.peek() > 0) {
        myIndentStack.pop();
        pushToken(PyTokenTypes.DEDENT, end, end);
      }
    }
    else if (!(type instanceof PyElementType)) {
      myBraceLevel = 0;
    }
    else if (type == PyTokenTypes.LINE_BREAK && myBraceLevel == 0) {
      processLineBreak(getBaseTokenStart());
    }
    else if (type == PyTokenTypes.LPAR || type == PyTokenTypes.LBRACKET || type == PyTokenTypes.LBRACE) {
      myBraceLevel++;
    }
    else if ((type == PyTokenTypes.RPAR || type == PyTokenTypes.RBRACKET || type == PyTokenTypes.RBRACE) && myBraceLevel > 0) {
      myBraceLevel--;
    }
  }

  /** At a line break outside brackets: the statement break, the layout up to the next code and the indent change. */
  protected void processLineBreak(int startPos) {
    if (myLineHasSignificantTokens) pushToken(PyTokenTypes.STATEMENT_BREAK, startPos, startPos);
    myLineHasSignificantTokens = false;
    while (getBaseTokenType() != null && (LAYOUT.contains(getBaseTokenType()) || getBaseTokenType() == getCommentTokenType())) {
      pushToken(getBaseTokenType(), getBaseTokenStart(), super.getTokenEnd());
      super.advance();
    }
    if (getBaseTokenType() == null) return;
    int indent = getNextLineIndent();
    myLastNewLineIndent = indent;
    int pos = getBaseTokenStart();
    if (indent > myIndentStack.peek()) {
      myIndentStack.push(indent);
      pushToken(PyTokenTypes.INDENT, pos, pos);
    }
    else {
      while (myIndentStack.size() > 1 && indent < myIndentStack.peek()) {
        myIndentStack.pop();
        pushToken(PyTokenTypes.DEDENT, pos, pos);
      }
      if (indent != myIndentStack.peek()) pushToken(PyTokenTypes.INCONSISTENT_DEDENT, pos, pos);
    }
  }

  /** The indent of the first non-blank line from the line of the current base token on. */
  protected int getNextLineIndent() {
    CharSequence text = getBufferSequence();
    int end = getBufferEnd();
    int lineStart = Math.min(getBaseTokenStart(), end);
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n' && text.charAt(lineStart - 1) != '\r') lineStart--;
    while (true) {
      int pos = lineStart;
      int indent = 0;
      while (pos < end && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t')) {
        indent = text.charAt(pos) == '\t' ? indent + 8 - indent % 8 : indent + 1;
        pos++;
      }
      if (pos >= end || text.charAt(pos) != '\n' && text.charAt(pos) != '\r') return indent;
      lineStart = pos + 1;
    }
  }
}
