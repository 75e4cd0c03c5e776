// Stand-in for the host Python plug-in's PythonIndentingLexer: a plain Python tokenizer. It reads the whole text at
// start and gives identifiers, keywords, numbers, strings, operators, comments and whitespace; at the end of each
// logical line a zero-length STATEMENT_BREAK, and zero-length INDENT/DEDENT tokens where the indentation changes
// (not inside brackets, nor on blank or comment-only lines).
package com.jetbrains.python.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PythonIndentingLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myBufferEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<int[]> myRanges = new ArrayList<>();
  private int myIndex;

  /** Whether logical lines and indentation are marked; the highlighting lexer leaves them out. */
  protected boolean isIndenting() {
    return true;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTypes.clear();
    myRanges.clear();
    myIndex = 0;
    tokenize(startOffset, endOffset);
  }

  @Override public int getState() { return 0; }

  @Override public IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }

  @Override public int getTokenStart() { return myIndex < myTypes.size() ? myRanges.get(myIndex)[0] : myBufferEnd; }

  @Override public int getTokenEnd() { return myIndex < myTypes.size() ? myRanges.get(myIndex)[1] : myBufferEnd; }

  @Override public void advance() { myIndex++; }

  @Override public CharSequence getBufferSequence() { return myBuffer; }

  @Override public int getBufferEnd() { return myBufferEnd; }

  private void add(IElementType type, int start, int end) {
    myTypes.add(type);
    myRanges.add(new int[]{start, end});
  }

  private char at(int pos) {
    return pos < myBufferEnd ? myBuffer.charAt(pos) : '\0';
  }

  private int lineEnd(int pos) {
    while (pos < myBufferEnd && at(pos) != '\n' && at(pos) != '\r') pos++;
    return pos;
  }

  private int newlineLength(int pos) {
    return at(pos) == '\r' && at(pos + 1) == '\n' ? 2 : 1;
  }

  private void tokenize(int pos, int end) {
    boolean indenting = isIndenting();
    Deque<Integer> indents = new ArrayDeque<>();
    indents.push(0);
    int depth = 0;
    boolean lineStart = true;
    boolean lineHasCode = false;
    while (pos < end) {
      char c = at(pos);
      if (lineStart && depth == 0) {
        int p = pos;
        int width = 0;
        while (p < end && (at(p) == ' ' || at(p) == '\t' || at(p) == '\f')) {
          width = at(p) == '\t' ? width + 8 - width % 8 : width + 1;
          p++;
        }
        if (p > pos) add(PyTokenTypes.SPACE, pos, p);
        pos = p;
        char first = at(p);
        if (p >= end || first == '\n' || first == '\r' || first == '#') {
          if (first == '#') {
            int e = lineEnd(pos);
            add(PyTokenTypes.END_OF_LINE_COMMENT, pos, e);
            pos = e;
          }
          if (pos < end) {
            int n = newlineLength(pos);
            add(PyTokenTypes.LINE_BREAK, pos, pos + n);
            pos += n;
          }
          continue;
        }
        lineStart = false;
        if (indenting) {
          if (width > indents.peek()) {
            indents.push(width);
            add(PyTokenTypes.INDENT, pos, pos);
          }
          else {
            while (width < indents.peek()) {
              indents.pop();
              add(PyTokenTypes.DEDENT, pos, pos);
            }
            if (width != indents.peek()) add(PyTokenTypes.INCONSISTENT_DEDENT, pos, pos);
          }
        }
        continue;
      }
      if (c == ' ' || c == '\t' || c == '\f') {
        int p = pos;
        while (p < end && (at(p) == ' ' || at(p) == '\t' || at(p) == '\f')) p++;
        add(PyTokenTypes.SPACE, pos, p);
        pos = p;
      }
      else if (c == '\\' && (at(pos + 1) == '\n' || at(pos + 1) == '\r')) {
        int n = 1 + newlineLength(pos + 1);
        add(PyTokenTypes.SPACE, pos, pos + n);
        pos += n;
      }
      else if (c == '\n' || c == '\r') {
        int n = newlineLength(pos);
        if (depth == 0) {
          if (indenting) add(PyTokenTypes.STATEMENT_BREAK, pos, pos);
          lineStart = true;
        }
        add(PyTokenTypes.LINE_BREAK, pos, pos + n);
        pos += n;
      }
      else if (c == '#') {
        int e = lineEnd(pos);
        add(PyTokenTypes.END_OF_LINE_COMMENT, pos, e);
        pos = e;
      }
      else if (Character.isJavaIdentifierStart(c) && c != '$') {
        int p = pos;
        while (p < end && Character.isJavaIdentifierPart(at(p)) && at(p) != '$') p++;
        String word = myBuffer.subSequence(pos, p).toString();
        // An f prefix gives one plain string token here, while the real lexer splits an f-string
        // into start, text, expression and end tokens.
        if ((at(p) == '\'' || at(p) == '"') && word.length() <= 2 && word.toLowerCase().matches("[rubf]+")) {
          pos = string(pos, p, word.toLowerCase().contains("u"));
        }
        else {
          IElementType keyword = PyTokenTypes.KEYWORDS.get(word);
          add(keyword != null ? keyword : PyTokenTypes.IDENTIFIER, pos, p);
          pos = p;
        }
      }
      else if (Character.isDigit(c) || c == '.' && Character.isDigit(at(pos + 1))) {
        pos = number(pos);
      }
      else if (c == '\'' || c == '"') {
        pos = string(pos, pos, false);
      }
      else {
        IElementType type = null;
        int length = 3;
        for (; length > 0 && type == null; length--) {
          if (pos + length <= end) type = PyTokenTypes.OPERATORS.get(myBuffer.subSequence(pos, pos + length).toString());
        }
        length++;
        if (type == null) {
          type = PyTokenTypes.BAD_CHARACTER;
          length = 1;
        }
        if (type == PyTokenTypes.LPAR || type == PyTokenTypes.LBRACKET || type == PyTokenTypes.LBRACE) depth++;
        if ((type == PyTokenTypes.RPAR || type == PyTokenTypes.RBRACKET || type == PyTokenTypes.RBRACE) && depth > 0) depth--;
        add(type, pos, pos + length);
        pos += length;
      }
      if (!lineStart) lineHasCode = true;
    }
    if (indenting) {
      if (lineHasCode && !lineStart) add(PyTokenTypes.STATEMENT_BREAK, end, end);
      while (indents.peek() > 0) {
        indents.pop();
        add(PyTokenTypes.DEDENT, end, end);
      }
    }
  }

  private int number(int pos) {
    int p = pos;
    IElementType type = PyTokenTypes.INTEGER_LITERAL;
    if (at(p) == '0' && "xXoObB".indexOf(at(p + 1)) >= 0) {
      p += 2;
      while (Character.isLetterOrDigit(at(p)) || at(p) == '_') p++;
    }
    else {
      while (Character.isDigit(at(p)) || at(p) == '_') p++;
      if (at(p) == '.') {
        type = PyTokenTypes.FLOAT_LITERAL;
        p++;
        while (Character.isDigit(at(p)) || at(p) == '_') p++;
      }
      if ((at(p) == 'e' || at(p) == 'E') && (Character.isDigit(at(p + 1)) || "+-".indexOf(at(p + 1)) >= 0 && Character.isDigit(at(p + 2)))) {
        type = PyTokenTypes.FLOAT_LITERAL;
        p += 2;
        while (Character.isDigit(at(p))) p++;
      }
      if (at(p) == 'j' || at(p) == 'J') {
        type = PyTokenTypes.IMAGINARY_LITERAL;
        p++;
      }
      else if (at(p) == 'l' || at(p) == 'L') {
        p++;
      }
    }
    add(type, pos, p);
    return p;
  }

  private int string(int start, int quote, boolean unicode) {
    char q = at(quote);
    boolean triple = at(quote + 1) == q && at(quote + 2) == q;
    int p = quote + (triple ? 3 : 1);
    while (p < myBufferEnd) {
      char c = at(p);
      if (c == '\\') {
        p += 2;
      }
      else if (triple && c == q && at(p + 1) == q && at(p + 2) == q) {
        p += 3;
        break;
      }
      else if (!triple && c == q) {
        p++;
        break;
      }
      else if (!triple && (c == '\n' || c == '\r')) {
        break;
      }
      else {
        p++;
      }
    }
    p = Math.min(p, myBufferEnd);
    IElementType type = triple ? (unicode ? PyTokenTypes.TRIPLE_QUOTED_UNICODE : PyTokenTypes.TRIPLE_QUOTED_STRING)
                               : (unicode ? PyTokenTypes.SINGLE_QUOTED_UNICODE : PyTokenTypes.SINGLE_QUOTED_STRING);
    add(type, start, p);
    return p;
  }
}
