// Stand-in for the IDE host's RegExpParserDefinition: a regular expression file is one run of text (RegExpFile reads
// its groups from the text).
package org.intellij.lang.regexp;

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
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

public class RegExpParserDefinition implements ParserDefinition {
  private static final IFileElementType FILE = new IFileElementType("REGEXP_FILE", RegExpLanguage.INSTANCE);
  private static final IElementType CHARACTERS = new IElementType("CHARACTERS", RegExpLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) {
    // The whole range is one CHARACTERS token here, unlike the host's lexer, which splits a regex
    // into characters, brackets, escapes and group markers.
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myStart;
      private int myEnd;
      private boolean myDone;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myStart = startOffset;
        myEnd = endOffset;
        myDone = startOffset >= endOffset;
      }

      @Override public int getState() { return 0; }

      @Override public IElementType getTokenType() { return myDone ? null : CHARACTERS; }

      @Override public int getTokenStart() { return myDone ? myEnd : myStart; }

      @Override public int getTokenEnd() { return myEnd; }

      @Override public void advance() { myDone = true; }

      @Override public CharSequence getBufferSequence() { return myBuffer; }

      @Override public int getBufferEnd() { return myEnd; }
    };
  }

  @Override
  public PsiParser createParser(Project project) {
    // The tree is the file node alone over that one token; the host's parser builds groups,
    // classes and branches beneath it.
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      while (!builder.eof()) builder.advanceLexer();
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  @Override public IFileElementType getFileNodeType() { return FILE; }

  @Override public TokenSet getWhitespaceTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getCommentTokens() { return TokenSet.EMPTY; }

  @Override public TokenSet getStringLiteralElements() { return TokenSet.EMPTY; }

  @Override public PsiElement createElement(ASTNode node) { return new ASTWrapperPsiElement(node); }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new RegExpFile(viewProvider, RegExpLanguage.INSTANCE) {
      @Override
      public com.intellij.openapi.fileTypes.FileType getFileType() {
        return viewProvider.getVirtualFile().getFileType();
      }
    };
  }
}
