// Stand-in for the IDE host's HTML parser definition: an HTML file is one PSI file over its text, which is kept as
// one text element of the document (the stand-in has no HTML parser; what the plug-in needs is the file as an XmlFile).
// The text is data characters but for the quoted attribute values in tags: each is an attribute value element of its
// start delimiter, value tokens and end delimiter (the lexer's state tells a tag and an open value of either quote).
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
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;

public class HTMLParserDefinition implements ParserDefinition {
  private static final IFileElementType HTML_FILE = new IFileElementType("HTML_FILE", HTMLLanguage.INSTANCE);
  private static final IElementType DOCUMENT = new IElementType("HTML_DOCUMENT", HTMLLanguage.INSTANCE);
  private static final IElementType TEXT = new IElementType("XML_TEXT", HTMLLanguage.INSTANCE);
  private static final IElementType ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", HTMLLanguage.INSTANCE);

  @Override
  public Lexer createLexer(Project project) {
    return new LexerBase() {
      private CharSequence myBuffer = "";
      private int myStart;
      private int myEnd;
      private int myTokenEnd;
      private int myState;
      private int myNextState;
      private IElementType myType;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myTokenEnd = startOffset;
        myEnd = endOffset;
        myNextState = initialState;
        advance();
      }

      /** 0: text, 1: in a tag, '"' or '\'': in an attribute value of that quote. */
      @Override public int getState() { return myState; }

      @Override public IElementType getTokenType() { return myType; }

      @Override public int getTokenStart() { return myStart; }

      @Override public int getTokenEnd() { return myTokenEnd; }

      @Override
      public void advance() {
        myStart = myTokenEnd;
        myState = myNextState;
        if (myStart >= myEnd) {
          myType = null;
          return;
        }
        char c = myBuffer.charAt(myStart);
        int i = myStart;
        if (myState > 1 && c == myState) {
          myType = XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER;
          myNextState = 1;
          i++;
        }
        else if (myState > 1) {
          while (i < myEnd && myBuffer.charAt(i) != myState) i++;
          myType = XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN;
        }
        else if (myState == 1 && (c == '"' || c == '\'')) {
          myType = XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER;
          myNextState = c;
          i++;
        }
        else {
          for (int state = myState; i < myEnd && (state == 0 || myBuffer.charAt(i) != '"' && myBuffer.charAt(i) != '\''); i++) {
            if (myBuffer.charAt(i) == '<') state = 1;
            else if (myBuffer.charAt(i) == '>') state = 0;
            myNextState = state;
          }
          myType = XmlTokenType.XML_DATA_CHARACTERS;
        }
        myTokenEnd = i;
      }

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
        while (!builder.eof()) {
          if (builder.getTokenType() != XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) {
            builder.advanceLexer();
            continue;
          }
          PsiBuilder.Marker value = builder.mark();
          do builder.advanceLexer(); while (!builder.eof() && builder.getTokenType() != XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER);
          if (!builder.eof()) builder.advanceLexer();
          value.done(ATTRIBUTE_VALUE);
        }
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
    if (node.getElementType() == ATTRIBUTE_VALUE) return new AttributeValue(node);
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

  private static final class AttributeValue extends ASTWrapperPsiElement implements XmlAttributeValue {
    AttributeValue(ASTNode node) {
      super(node);
    }

    @Override
    public com.intellij.psi.PsiReference[] getReferences() {
      return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
    }
  }

  private static final class Text extends ASTWrapperPsiElement implements XmlText {
    Text(ASTNode node) {
      super(node);
    }
  }
}
