// Stand-in for the cucumber plug-in's GherkinParserDefinition: a plain line parser of English Gherkin. A line starting
// with a keyword gives a keyword token and a text token; features hold scenarios (background, scenario, outline),
// which hold steps (Given/When/Then/And/But/*). Tables, doc strings and tags are kept as text.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.plugins.cucumber.psi.impl.GherkinFeatureImpl;
import org.jetbrains.plugins.cucumber.psi.impl.GherkinFileImpl;
import org.jetbrains.plugins.cucumber.psi.impl.GherkinScenarioImpl;
import org.jetbrains.plugins.cucumber.psi.impl.GherkinScenarioOutlineImpl;
import org.jetbrains.plugins.cucumber.psi.impl.GherkinStepImpl;

import java.util.List;

public class GherkinParserDefinition implements ParserDefinition {
  /**
   * One KEYWORD type serves every keyword, colon included; the cucumber plug-in's lexer has a type
   * for each kind of keyword and a separate colon token.
   */
  public static final IElementType KEYWORD = new IElementType("KEYWORD", GherkinLanguage.INSTANCE);
  public static final IElementType TEXT = new IElementType("TEXT", GherkinLanguage.INSTANCE);
  private static final IFileElementType FILE = new IFileElementType("GHERKIN_FILE", GherkinLanguage.INSTANCE);
  private static final IElementType FEATURE = new IElementType("FEATURE", GherkinLanguage.INSTANCE);
  private static final IElementType SCENARIO = new IElementType("SCENARIO", GherkinLanguage.INSTANCE);
  private static final IElementType SCENARIO_OUTLINE = new IElementType("SCENARIO_OUTLINE", GherkinLanguage.INSTANCE);
  private static final IElementType STEP = new IElementType("STEP", GherkinLanguage.INSTANCE);
  private static final List<String> HOLDER_KEYWORDS = List.of("Background:", "Scenario Outline:", "Scenario Template:", "Scenario:");
  private static final List<String> STEP_KEYWORDS = List.of("Given", "When", "Then", "And", "But", "*");
  private static final List<String> OTHER_KEYWORDS = List.of("Feature:", "Examples:");

  @Override
  public Lexer createLexer(Project project) {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myEnd;
      private int myStart;
      private int myTokenEnd;
      private IElementType myType;
      private boolean myLineStart;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myEnd = endOffset;
        myTokenEnd = startOffset;
        myLineStart = true;
        advance();
      }

      @Override
      public void advance() {
        myStart = myTokenEnd;
        if (myStart >= myEnd) {
          myType = null;
          return;
        }
        char c = myBuffer.charAt(myStart);
        if (Character.isWhitespace(c)) {
          int i = myStart;
          while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) {
            if (myBuffer.charAt(i) == '\n') myLineStart = true;
            i++;
          }
          myType = TokenType.WHITE_SPACE;
          myTokenEnd = i;
          return;
        }
        int lineEnd = myStart;
        while (lineEnd < myEnd && myBuffer.charAt(lineEnd) != '\n' && myBuffer.charAt(lineEnd) != '\r') lineEnd++;
        String line = myBuffer.subSequence(myStart, lineEnd).toString();
        String keyword = myLineStart ? keyword(line) : null;
        myLineStart = false;
        myType = keyword != null ? KEYWORD : TEXT;
        myTokenEnd = keyword != null ? myStart + keyword.length() : lineEnd;
        while (myType == TEXT && myTokenEnd > myStart && Character.isWhitespace(myBuffer.charAt(myTokenEnd - 1))) myTokenEnd--;
      }

      // Only English keywords are known here, and no "# language:" header is read, unlike the
      // cucumber plug-in's lexer, which uses the file's language.
      private String keyword(String line) {
        for (String keyword : HOLDER_KEYWORDS) if (line.startsWith(keyword)) return keyword;
        for (String keyword : OTHER_KEYWORDS) if (line.startsWith(keyword)) return keyword;
        for (String keyword : STEP_KEYWORDS) {
          if (line.startsWith(keyword + " ")) return keyword;
        }
        return null;
      }

      @Override public int getState() { return 0; }

      @Override public IElementType getTokenType() { return myType; }

      @Override public int getTokenStart() { return myStart; }

      @Override public int getTokenEnd() { return myTokenEnd; }

      @Override public CharSequence getBufferSequence() { return myBuffer; }

      @Override public int getBufferEnd() { return myEnd; }
    };
  }

  @Override
  public PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      PsiBuilder.Marker feature = null;
      PsiBuilder.Marker holder = null;
      IElementType holderType = null;
      while (!builder.eof()) {
        String text = builder.getTokenType() == KEYWORD ? builder.getTokenText() : null;
        if ("Feature:".equals(text) || text != null && HOLDER_KEYWORDS.contains(text)) {
          if (holder != null) holder.done(holderType);
          holder = null;
          if ("Feature:".equals(text)) {
            if (feature != null) feature.done(FEATURE);
            feature = builder.mark();
          }
          else {
            holder = builder.mark();
            holderType = text.startsWith("Scenario ") ? SCENARIO_OUTLINE : SCENARIO;
          }
          builder.advanceLexer();
        }
        else if (text != null && STEP_KEYWORDS.contains(text)) {
          PsiBuilder.Marker step = builder.mark();
          builder.advanceLexer();
          // A step holds only its keyword and one line of text; in the cucumber plug-in's tree, a
          // following table or doc string belongs to the step.
          if (builder.getTokenType() == TEXT) builder.advanceLexer();
          step.done(STEP);
        }
        else {
          // Examples, tables, tags and doc strings make no element here, unlike the cucumber
          // plug-in's parser, which builds one for each.
          builder.advanceLexer();
        }
      }
      if (holder != null) holder.done(holderType);
      if (feature != null) feature.done(FEATURE);
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return TokenSet.create(TokenType.WHITE_SPACE);
  }

  @Override
  public TokenSet getCommentTokens() {
    // Empty here because "#" lines lex as TEXT; the cucumber plug-in's lexer gives them a comment
    // token.
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == FEATURE) return new GherkinFeatureImpl(node);
    if (type == SCENARIO) return new GherkinScenarioImpl(node);
    if (type == SCENARIO_OUTLINE) return new GherkinScenarioOutlineImpl(node);
    if (type == STEP) return new GherkinStepImpl(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new GherkinFileImpl(viewProvider);
  }
}
