// Stand-in for the IDE host's HTML parser definition: an HTML file is one PSI file over its text, which is kept as
// one run of data characters in one text element of the document (the stand-in has no HTML parser; what the plug-in
// needs is the file as an XmlFile).
package com.intellij.lang.html;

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
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;

public class HTMLParserDefinition implements ParserDefinition {
  private static final IFileElementType HTML_FILE = new IFileElementType("HTML_FILE", HTMLLanguage.INSTANCE);
  private static final IElementType DOCUMENT = new IElementType("HTML_DOCUMENT", HTMLLanguage.INSTANCE);
  private static final IElementType TEXT = new IElementType("XML_TEXT", HTMLLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) {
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

      @Override public IElementType getTokenType() { return myDone ? null : XmlTokenType.XML_DATA_CHARACTERS; }

      @Override public int getTokenStart() { return myDone ? myEnd : myStart; }

      @Override public int getTokenEnd() { return myEnd; }

      @Override public void advance() { myDone = true; }

      @Override public CharSequence getBufferSequence() { return myBuffer; }

      @Override public int getBufferEnd() { return myEnd; }
    };
  }

  @Override
  public PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      PsiBuilder.Marker document = builder.mark();
      if (!builder.eof()) {
        PsiBuilder.Marker text = builder.mark();
        while (!builder.eof()) builder.advanceLexer();
        text.done(TEXT);
      }
      document.done(DOCUMENT);
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return HTML_FILE;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    if (node.getElementType() == DOCUMENT) return new Document(node);
    return node.getElementType() == TEXT ? new Text(node) : new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new HtmlFileImpl(viewProvider);
  }

  private static final class Document extends ASTWrapperPsiElement implements XmlDocument {
    Document(ASTNode node) {
      super(node);
    }
  }

  private static final class Text extends ASTWrapperPsiElement implements XmlText {
    Text(ASTNode node) {
      super(node);
    }
  }
}
