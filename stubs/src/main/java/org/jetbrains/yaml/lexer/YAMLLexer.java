// Stand-in for the YAML plug-in's lexer: SnakeYAML's scanner gives the tokens (scalars, indicators, document
// markers) with their marks; the text between them is whitespace, comments, or text (where the scanner stopped at an
// error, the rest of the text is lexed that way).
package org.jetbrains.yaml.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.reader.StreamReader;
import org.yaml.snakeyaml.scanner.ScannerImpl;
import org.yaml.snakeyaml.tokens.ScalarToken;
import org.yaml.snakeyaml.tokens.Token;

import java.util.ArrayList;
import java.util.List;

public class YAMLLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    String text = buffer.subSequence(startOffset, endOffset).toString();
    int[] offsets = charOffsets(text);
    int pos = 0;
    ScannerImpl scanner = new ScannerImpl(new StreamReader(text), new LoaderOptions());
    try {
      while (!scanner.checkToken(Token.ID.StreamEnd)) {
        Token token = scanner.getToken();
        int start = offset(offsets, token.getStartMark());
        int end = offset(offsets, token.getEndMark());
        if (end <= start || start < pos) continue;
        pos = gap(text, pos, start, startOffset);
        add(type(token), startOffset + start);
        pos = end;
      }
    }
    catch (YAMLException e) {
      // the rest is lexed as whitespace, comments and text
    }
    gap(text, pos, text.length(), startOffset);
    myStarts.add(endOffset);
  }

  /** Offsets in the text by code point, where the text holds characters outside the BMP; else null. */
  public static int[] charOffsets(String text) {
    if (text.codePointCount(0, text.length()) == text.length()) return null;
    int[] result = new int[text.codePointCount(0, text.length()) + 1];
    for (int i = 0, c = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) result[c++] = i;
    result[result.length - 1] = text.length();
    return result;
  }

  /** A mark's offset in the text (SnakeYAML counts code points). */
  public static int offset(int[] offsets, Mark mark) {
    return offsets == null ? mark.getIndex() : offsets[Math.min(mark.getIndex(), offsets.length - 1)];
  }

  private static IElementType type(Token token) {
    switch (token.getTokenId()) {
      case Scalar: {
        DumperOptions.ScalarStyle style = ((ScalarToken)token).getStyle();
        return style == DumperOptions.ScalarStyle.SINGLE_QUOTED ? YAMLTokenTypes.SCALAR_STRING
               : style == DumperOptions.ScalarStyle.DOUBLE_QUOTED ? YAMLTokenTypes.SCALAR_DSTRING
               : style == DumperOptions.ScalarStyle.PLAIN ? YAMLTokenTypes.TEXT : YAMLTokenTypes.SCALAR_TEXT;
      }
      case Value: return YAMLTokenTypes.COLON;
      case Key: return YAMLTokenTypes.QUESTION;
      case BlockEntry: return YAMLTokenTypes.SEQUENCE_MARKER;
      case FlowEntry: return YAMLTokenTypes.COMMA;
      case FlowMappingStart: return YAMLTokenTypes.LBRACE;
      case FlowMappingEnd: return YAMLTokenTypes.RBRACE;
      case FlowSequenceStart: return YAMLTokenTypes.LBRACKET;
      case FlowSequenceEnd: return YAMLTokenTypes.RBRACKET;
      case DocumentStart: return YAMLTokenTypes.DOCUMENT_MARKER;
      case DocumentEnd: return YAMLTokenTypes.DOCUMENT_END;
      default: return YAMLTokenTypes.TEXT;
    }
  }

  /** Whitespace, comments (# to the line's end) and text between from and to; returns to. */
  private int gap(String text, int from, int to, int base) {
    int i = from;
    while (i < to) {
      int start = i;
      char c = text.charAt(i);
      IElementType type;
      if (Character.isWhitespace(c)) {
        while (i < to && Character.isWhitespace(text.charAt(i))) i++;
        // All whitespace, line ends included, becomes one WHITE_SPACE token here; the YAML
        // plug-in's lexer gives line ends and indents tokens of their own (EOL, INDENT).
        type = TokenType.WHITE_SPACE;
      }
      else if (c == '#') {
        while (i < to && text.charAt(i) != '\n' && text.charAt(i) != '\r') i++;
        type = YAMLTokenTypes.COMMENT;
      }
      else {
        while (i < to && !Character.isWhitespace(text.charAt(i))) i++;
        type = YAMLTokenTypes.TEXT;
      }
      add(type, base + start);
    }
    return to;
  }

  private void add(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  @Override
  public void advance() {
    myIndex++;
  }

  /**
   * getState always gives 0 and start ignores initialState, rescanning the given range as a stream
   * of its own; the YAML plug-in's lexer keeps states between tokens.
   */
  @Override public int getState() { return 0; }

  @Override public IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }

  @Override public int getTokenStart() { return myStarts.get(myIndex); }

  @Override public int getTokenEnd() { return myStarts.get(myIndex + 1); }

  @Override public CharSequence getBufferSequence() { return myBuffer; }

  @Override public int getBufferEnd() { return myEnd; }
}
