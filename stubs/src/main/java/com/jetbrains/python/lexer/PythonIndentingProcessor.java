// Stand-in for the host Python plug-in's PythonIndentingProcessor: runs over a flex lexer (tokens of the given set
// merged) and puts the Python parser's tokens in between: a zero-length STATEMENT_BREAK before a line break that ends
// a line of code, and zero-length INDENT/DEDENT where the next code line's indentation changes (not inside brackets;
// blank and comment-only lines don't count). Subclasses step the base lexer themselves and push their own tokens.
package com.jetbrains.python.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayDeque;
import java.util.Deque;

public class PythonIndentingProcessor extends LexerBase {
  private final Lexer myBaseLexer;
  private final Deque<Object[]> myTokenQueue = new ArrayDeque<>();
  private boolean myBaseProcessed;
  private boolean myEofDone;
  private int myBraceLevel;
  protected final Deque<Integer> myIndentStack = new ArrayDeque<>();
  protected int myLastNewLineIndent;
  protected boolean myLineHasSignificantTokens;

  public PythonIndentingProcessor(FlexLexer lexer, TokenSet tokensToMerge) {
    myBaseLexer = new MergingLexerAdapter(new FlexAdapter(lexer), tokensToMerge);
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    checkStartState(startOffset, initialState);
    myBaseLexer.start(buffer, startOffset, endOffset, initialState);
    myTokenQueue.clear();
    myIndentStack.clear();
    myIndentStack.push(0);
    myLastNewLineIndent = 0;
    myLineHasSignificantTokens = false;
    myBraceLevel = 0;
    myEofDone = false;
    myBaseProcessed = true;
    processSpecialTokens();
  }

  protected void checkStartState(int startOffset, int initialState) {
  }

  @Override public int getState() { return myBaseLexer.getState(); }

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
    return myTokenQueue.isEmpty() ? myBaseLexer.getTokenEnd() : (Integer)myTokenQueue.peekFirst()[2];
  }

  @Override public CharSequence getBufferSequence() { return myBaseLexer.getBufferSequence(); }

  @Override public int getBufferEnd() { return myBaseLexer.getBufferEnd(); }

  @Override
  public void advance() {
    if (!myTokenQueue.isEmpty()) myTokenQueue.removeFirst();
    else advanceBase();
    while (myTokenQueue.isEmpty() && !myBaseProcessed) {
      myBaseProcessed = true;
      processSpecialTokens();
    }
  }

  protected IElementType getBaseTokenType() {
    return myBaseLexer.getTokenType();
  }

  protected int getBaseTokenStart() {
    return myBaseLexer.getTokenStart();
  }

  /** Steps the base lexer over its current token, whatever is pending. */
  protected void advanceBase() {
    IElementType type = getBaseTokenType();
    if (type == PyTokenTypes.LPAR || type == PyTokenTypes.LBRACKET || type == PyTokenTypes.LBRACE) myBraceLevel++;
    else if ((type == PyTokenTypes.RPAR || type == PyTokenTypes.RBRACKET || type == PyTokenTypes.RBRACE) && myBraceLevel > 0) myBraceLevel--;
    if (type instanceof com.jetbrains.python.psi.PyElementType && !PyTokenTypes.WHITESPACE_OR_LINEBREAK.contains(type) && type != getCommentTokenType()) {
      myLineHasSignificantTokens = true;
    }
    myBaseLexer.advance();
    myBaseProcessed = false;
  }

  protected void pushToken(IElementType type, int start, int end) {
    if (type == PyTokenTypes.STATEMENT_BREAK) myLineHasSignificantTokens = false;
    myTokenQueue.addLast(new Object[]{type, start, end});
  }

  /** Called for each new base token before it is given out: line breaks and the end of the text. */
  protected void processSpecialTokens() {
    IElementType type = getBaseTokenType();
    if (type == PyTokenTypes.LINE_BREAK && myBraceLevel == 0) {
      processLineBreak(getBaseTokenStart());
    }
    else if (type == null && !myEofDone) {
      myEofDone = true;
      int end = getBufferEnd();
      if (myLineHasSignificantTokens) pushToken(PyTokenTypes.STATEMENT_BREAK, end, end);
      myLineHasSignificantTokens = false;
      while (myIndentStack.size() > 1) {
        myIndentStack.pop();
        pushToken(PyTokenTypes.DEDENT, end, end);
      }
    }
  }

  /** The base lexer stands at a line break outside brackets: it is given out with the whitespace after it, then the
   *  next code line's indent. */
  protected void processLineBreak(int startPos) {
    if (myLineHasSignificantTokens) pushToken(PyTokenTypes.STATEMENT_BREAK, startPos, startPos);
    myLineHasSignificantTokens = false;
    pushToken(PyTokenTypes.LINE_BREAK, startPos, myBaseLexer.getTokenEnd());
    myBaseLexer.advance();
    while (PyTokenTypes.WHITESPACE_OR_LINEBREAK.contains(getBaseTokenType())) {
      pushToken(getBaseTokenType(), getBaseTokenStart(), myBaseLexer.getTokenEnd());
      myBaseLexer.advance();
    }
    myBaseProcessed = false;
    int indent = getNextLineIndent();
    int pos = getBaseTokenStart();
    if (indent > myIndentStack.peek()) {
      myIndentStack.push(indent);
      pushToken(PyTokenTypes.INDENT, pos, pos);
    }
    else {
      // An indent between two open levels, 6 with 0, 4 and 8 open, only dedents to 4 and leaves 6
      // off the stack; the host adds INCONSISTENT_DEDENT there.
      while (indent < myIndentStack.peek()) {
        myIndentStack.pop();
        pushToken(PyTokenTypes.DEDENT, pos, pos);
      }
    }
    myLastNewLineIndent = indent;
  }

  /** The indentation of the next code line from the base lexer's position on (blank and comment lines skipped); a
   *  position after only whitespace on its line counts from the line start. */
  protected int getNextLineIndent() {
    CharSequence text = getBufferSequence();
    int end = getBufferEnd();
    int indent = 0;
    int from = getBaseTokenStart();
    while (from > 0 && (text.charAt(from - 1) == ' ' || text.charAt(from - 1) == '\t' || text.charAt(from - 1) == '\f')) from--;
    if (from > 0 && text.charAt(from - 1) != '\n' && text.charAt(from - 1) != '\r') from = getBaseTokenStart();
    for (int pos = from; pos < end; pos++) {
      char c = text.charAt(pos);
      if (c == ' ' || c == '\f') indent++;
      else if (c == '\t') indent += 8 - indent % 8;
      else if (c == '\n' || c == '\r') indent = 0;
      else if (c == '#') {
        while (pos + 1 < end && text.charAt(pos + 1) != '\n' && text.charAt(pos + 1) != '\r') pos++;
      }
      else return indent;
    }
    return indent;
  }

  protected IElementType getCommentTokenType() {
    return PyTokenTypes.END_OF_LINE_COMMENT;
  }
}
