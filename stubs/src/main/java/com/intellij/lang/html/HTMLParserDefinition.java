// Stand-in for the IDE host's HTML parser definition: a plain HTML lexer and parser. The lexer gives tags (start and
// end tag delimiters, names, '=', quoted or bare attribute values), text (data characters, white space), comments and
// the DOCTYPE declaration; its state tells text, a tag, an attribute value of either quote, a comment and a
// declaration, so a template's HTML tree goes on past template constructs. The parser makes the document: its prolog
// (always there; the DOCTYPE when one stands before any tag or text), tags (attributes, values, sub-tags; an end tag
// closes the open tag of its name, those inside it close with it; void elements take no content) and text runs.
// Tokens of other languages (a template's outer elements) stay where they stand, between the HTML nodes. The document
// gives the HTML namespace descriptor, which describes the HTML5 elements by name (the stand-in resolves no namespace).
package com.intellij.lang.html;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

public class HTMLParserDefinition implements ParserDefinition {
  private static final IFileElementType HTML_FILE = new IFileElementType("HTML_FILE", HTMLLanguage.INSTANCE);
  private static final IElementType DOCUMENT = new IElementType("HTML_DOCUMENT", HTMLLanguage.INSTANCE);
  private static final IElementType PROLOG = new IElementType("XML_PROLOG", HTMLLanguage.INSTANCE);
  private static final IElementType DOCTYPE = new IElementType("XML_DOCTYPE", HTMLLanguage.INSTANCE);
  /**
   * These element types are private instances, distinct from the platform's shared XmlElementType
   * constants such as HTML_TAG, so code that compares a node's type with those constants finds no
   * match in this tree.
   */
  private static final IElementType TAG = new IElementType("HTML_TAG", HTMLLanguage.INSTANCE);
  private static final IElementType ATTRIBUTE = new IElementType("XML_ATTRIBUTE", HTMLLanguage.INSTANCE);
  private static final IElementType TEXT = new IElementType("XML_TEXT", HTMLLanguage.INSTANCE);
  private static final IElementType ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", HTMLLanguage.INSTANCE);
  /** Elements that have no content and no end tag. */
  private static final Set<String> VOID_ELEMENTS =
    Set.of("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr");
  /** The elements of HTML5. */
  private static final Set<String> HTML5_ELEMENTS = Set.of(
    "a", "abbr", "address", "area", "article", "aside", "audio", "b", "base", "bdi", "bdo", "blockquote", "body", "br",
    "button", "canvas", "caption", "cite", "code", "col", "colgroup", "data", "datalist", "dd", "del", "details", "dfn",
    "dialog", "div", "dl", "dt", "em", "embed", "fieldset", "figcaption", "figure", "footer", "form", "h1", "h2", "h3",
    "h4", "h5", "h6", "head", "header", "hgroup", "hr", "html", "i", "iframe", "img", "input", "ins", "kbd", "label",
    "legend", "li", "link", "main", "map", "mark", "menu", "meta", "meter", "nav", "noscript", "object", "ol", "optgroup",
    "option", "output", "p", "param", "picture", "pre", "progress", "q", "rp", "rt", "ruby", "s", "samp", "script",
    "search", "section", "select", "slot", "small", "source", "span", "strong", "style", "sub", "summary", "sup", "table",
    "tbody", "td", "template", "textarea", "tfoot", "th", "thead", "time", "title", "tr", "track", "u", "ul", "var",
    "video", "wbr");

  /** Lexer states: text, in a tag, after '=' in a tag, in a comment, in a declaration; a quote: in a value of it. */
  private static final int TEXT_STATE = 0;
  private static final int TAG_STATE = 1;
  private static final int VALUE_STATE = 2;
  private static final int COMMENT_STATE = 3;
  private static final int DECLARATION_STATE = 4;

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
        myTokenEnd = lex(myStart);
      }

      private char at(int i) {
        return i < myEnd ? myBuffer.charAt(i) : 0;
      }

      private boolean startsWith(int i, String s) {
        return i + s.length() <= myEnd && myBuffer.subSequence(i, i + s.length()).toString().equals(s);
      }

      private boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == ':';
      }

      /** A '<' that opens a tag, an end tag, a comment or a declaration. */
      private boolean isMarkup(int i) {
        return at(i) == '<' && (isNameStart(at(i + 1)) || at(i + 1) == '!' || at(i + 1) == '/' && isNameStart(at(i + 2)));
      }

      private int skipWhiteSpace(int i) {
        while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
        return i;
      }

      /** Sets the type and next state of the token at i; gives its end. */
      private int lex(int i) {
        char c = at(i);
        if (myState == '"' || myState == '\'') {
          if (c == myState) {
            myType = XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER;
            myNextState = TAG_STATE;
            return i + 1;
          }
          while (i < myEnd && myBuffer.charAt(i) != myState) i++;
          myType = XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN;
          return i;
        }
        if (myState == COMMENT_STATE) return comment(i);
        if (myState != TEXT_STATE && Character.isWhitespace(c)) {
          myType = XmlTokenType.XML_WHITE_SPACE;
          return skipWhiteSpace(i);
        }
        if (myState == DECLARATION_STATE) {
          myNextState = c == '>' ? TEXT_STATE : DECLARATION_STATE;
          if (c == '>') {
            myType = XmlTokenType.XML_DOCTYPE_END;
            return i + 1;
          }
          myType = c == '"' || c == '\'' ? XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN : XmlTokenType.XML_NAME;
          if (c == '"' || c == '\'') {
            int close = i + 1;
            while (close < myEnd && myBuffer.charAt(close) != c) close++;
            return Math.min(close + 1, myEnd);
          }
          while (i < myEnd && !Character.isWhitespace(myBuffer.charAt(i)) && myBuffer.charAt(i) != '>') i++;
          return i;
        }
        if (myState == TAG_STATE || myState == VALUE_STATE) {
          if (c == '>' || c == '/' && at(i + 1) == '>') {
            myType = c == '>' ? XmlTokenType.XML_TAG_END : XmlTokenType.XML_EMPTY_ELEMENT_END;
            myNextState = TEXT_STATE;
            return c == '>' ? i + 1 : i + 2;
          }
          if (c == '=') {
            myType = XmlTokenType.XML_EQ;
            myNextState = VALUE_STATE;
            return i + 1;
          }
          if (c == '"' || c == '\'') {
            myType = XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER;
            myNextState = c;
            return i + 1;
          }
          if (c != '<') {
            myType = myState == VALUE_STATE ? XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN : XmlTokenType.XML_NAME;
            myNextState = TAG_STATE;
            while (i < myEnd && !Character.isWhitespace(at(i)) && "<>=\"'".indexOf(at(i)) < 0 && !(at(i) == '/' && at(i + 1) == '>')) i++;
            return i;
          }
          myState = TEXT_STATE; // a tag left open: its '<' starts what follows
        }
        myNextState = TEXT_STATE;
        if (startsWith(i, "<!--")) return comment(i);
        if (isMarkup(i) && at(i + 1) == '!') {
          myType = XmlTokenType.XML_DOCTYPE_START;
          myNextState = DECLARATION_STATE;
          for (i += 2; i < myEnd && Character.isLetter(myBuffer.charAt(i)); ) i++;
          return i;
        }
        // Tag names get no special lexing: the body of a script or style element is lexed as text
        // and markup, whereas the platform HTML lexer takes it as embedded script or style
        // content.
        if (isMarkup(i)) {
          myType = at(i + 1) == '/' ? XmlTokenType.XML_END_TAG_START : XmlTokenType.XML_START_TAG_START;
          myNextState = TAG_STATE;
          return at(i + 1) == '/' ? i + 2 : i + 1;
        }
        if (Character.isWhitespace(c)) {
          myType = XmlTokenType.XML_WHITE_SPACE;
          return skipWhiteSpace(i);
        }
        // Character and entity references such as &amp; stay inside data characters here, whereas
        // the platform lexer gives them tokens of their own.
        myType = XmlTokenType.XML_DATA_CHARACTERS;
        for (i++; i < myEnd && !Character.isWhitespace(myBuffer.charAt(i)) && !isMarkup(i); ) i++;
        return i;
      }

      /** A comment up to its "-->", or to the end where that is not there (the comment goes on). */
      private int comment(int i) {
        // A whole comment, delimiters included, is one XML_COMMENT_CHARACTERS token that stays a
        // bare leaf, unlike the platform lexer, which gives separate comment start, characters and
        // end tokens that its parser wraps in a comment element.
        myType = XmlTokenType.XML_COMMENT_CHARACTERS;
        int close = myState == COMMENT_STATE ? i : i + 4;
        while (close < myEnd && !startsWith(close, "-->")) close++;
        myNextState = close < myEnd ? TEXT_STATE : COMMENT_STATE;
        return close < myEnd ? close + 3 : myEnd;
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
      PsiBuilder.Marker prolog = builder.mark();
      if (doctypeAhead(builder)) {
        while (builder.getTokenType() != XmlTokenType.XML_DOCTYPE_START) builder.advanceLexer();
        PsiBuilder.Marker doctype = builder.mark();
        builder.advanceLexer();
        while (!builder.eof() && builder.getTokenType() != XmlTokenType.XML_DOCTYPE_END && !startsNode(builder.getTokenType())) {
          builder.advanceLexer();
        }
        if (builder.getTokenType() == XmlTokenType.XML_DOCTYPE_END) builder.advanceLexer();
        doctype.done(DOCTYPE);
      }
      prolog.done(PROLOG);
      parseContent(builder, new ArrayDeque<>());
      document.done(DOCUMENT);
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  private static boolean isXml(IElementType type) {
    return type != null && type.getLanguage() == XMLLanguage.INSTANCE;
  }

  private static boolean startsNode(IElementType type) {
    return type == XmlTokenType.XML_START_TAG_START || type == XmlTokenType.XML_END_TAG_START ||
           type == XmlTokenType.XML_DATA_CHARACTERS || type == XmlTokenType.XML_DOCTYPE_START;
  }

  /** A DOCTYPE before any tag or text (other languages' tokens may stand before it). */
  private static boolean doctypeAhead(PsiBuilder builder) {
    for (int i = 0; ; i++) {
      IElementType type = builder.lookAhead(i);
      if (type == XmlTokenType.XML_DOCTYPE_START) return true;
      if (type == null || isXml(type)) return false;
    }
  }

  /** The name of the end tag at the builder, or null. */
  private static String endTagName(PsiBuilder builder) {
    PsiBuilder.Marker start = builder.mark();
    builder.advanceLexer();
    String name = builder.getTokenType() == XmlTokenType.XML_NAME ? builder.getTokenText() : null;
    start.rollbackTo();
    return name;
  }

  /** Tags, text and other tokens up to an end tag that closes one of the open tags (or the end). */
  private static void parseContent(PsiBuilder builder, Deque<String> open) {
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == XmlTokenType.XML_START_TAG_START) {
        parseTag(builder, open);
      }
      else if (type == XmlTokenType.XML_END_TAG_START) {
        String name = endTagName(builder);
        if (name != null && open.stream().anyMatch(name::equalsIgnoreCase)) return;
        // an end tag that closes nothing stays as its tokens
        builder.advanceLexer();
        if (builder.getTokenType() == XmlTokenType.XML_NAME) builder.advanceLexer();
        if (builder.getTokenType() == XmlTokenType.XML_TAG_END) builder.advanceLexer();
      }
      else if (type == XmlTokenType.XML_DATA_CHARACTERS) {
        PsiBuilder.Marker text = builder.mark();
        while (builder.getTokenType() == XmlTokenType.XML_DATA_CHARACTERS) builder.advanceLexer();
        text.done(TEXT);
      }
      else {
        builder.advanceLexer();
      }
    }
  }

  private static void parseTag(PsiBuilder builder, Deque<String> open) {
    PsiBuilder.Marker tag = builder.mark();
    builder.advanceLexer();
    String name = builder.getTokenType() == XmlTokenType.XML_NAME ? builder.getTokenText() : "";
    if (!name.isEmpty()) builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != XmlTokenType.XML_TAG_END &&
           builder.getTokenType() != XmlTokenType.XML_EMPTY_ELEMENT_END && !startsNode(builder.getTokenType())) {
      if (builder.getTokenType() != XmlTokenType.XML_NAME) {
        builder.advanceLexer();
        continue;
      }
      PsiBuilder.Marker attribute = builder.mark();
      builder.advanceLexer();
      if (builder.getTokenType() == XmlTokenType.XML_EQ) {
        builder.advanceLexer();
        PsiBuilder.Marker value = builder.mark();
        if (builder.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) {
          do builder.advanceLexer();
          while (!builder.eof() && builder.getTokenType() != XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER &&
                 (builder.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN || !isXml(builder.getTokenType())));
          if (builder.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER) builder.advanceLexer();
          value.done(ATTRIBUTE_VALUE);
        }
        else if (builder.getTokenType() == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) {
          builder.advanceLexer();
          value.done(ATTRIBUTE_VALUE);
        }
        else {
          value.drop();
        }
      }
      attribute.done(ATTRIBUTE);
    }
    // A tag whose start has no '>' ends here without an error element, whereas the platform parser
    // reports a tag start that is not closed.
    if (builder.getTokenType() == XmlTokenType.XML_EMPTY_ELEMENT_END || builder.getTokenType() != XmlTokenType.XML_TAG_END) {
      if (builder.getTokenType() == XmlTokenType.XML_EMPTY_ELEMENT_END) builder.advanceLexer();
      tag.done(TAG);
      return;
    }
    builder.advanceLexer();
    // Only a void element name or an explicit end tag ends a tag's content, so an open p or li
    // runs on until its own end tag or an enclosing tag's end tag; the platform parser closes such
    // elements implicitly when a following tag cannot sit inside them.
    if (!VOID_ELEMENTS.contains(name.toLowerCase())) {
      open.push(name);
      parseContent(builder, open);
      open.pop();
      if (builder.getTokenType() == XmlTokenType.XML_END_TAG_START && name.equalsIgnoreCase(endTagName(builder))) {
        builder.advanceLexer();
        builder.advanceLexer();
        if (builder.getTokenType() == XmlTokenType.XML_TAG_END) builder.advanceLexer();
      }
    }
    tag.done(TAG);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return HTML_FILE;
  }

  @Override
  public TokenSet getWhitespaceTokens() {
    return TokenSet.create(XmlTokenType.XML_WHITE_SPACE);
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(XmlTokenType.XML_COMMENT_CHARACTERS);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == DOCUMENT) return new Document(node);
    if (type == PROLOG) return new Prolog(node);
    if (type == DOCTYPE) return new Doctype(node);
    if (type == TAG) return new Tag(node);
    if (type == ATTRIBUTE) return new Attribute(node);
    if (type == ATTRIBUTE_VALUE) return new AttributeValue(node);
    return type == TEXT ? new Text(node) : new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new HtmlFileImpl(viewProvider);
  }

  private static final class Document extends ASTWrapperPsiElement implements XmlDocument {
    Document(ASTNode node) {
      super(node);
    }

    /** The HTML namespace descriptor: an element descriptor for each HTML5 element name, none for other names. */
    @Override
    public XmlNSDescriptor getDefaultNSDescriptor(String namespace, boolean strict) {
      return tag -> HTML5_ELEMENTS.contains(tag.getLocalName().toLowerCase()) ? new XmlElementDescriptor() { } : null;
    }
  }

  private static final class Prolog extends ASTWrapperPsiElement implements XmlProlog {
    Prolog(ASTNode node) {
      super(node);
    }
  }

  private static final class Doctype extends ASTWrapperPsiElement implements XmlDoctype {
    Doctype(ASTNode node) {
      super(node);
    }
  }

  private static final class Tag extends ASTWrapperPsiElement implements HtmlTag {
    Tag(ASTNode node) {
      super(node);
    }

    @Override
    public String getName() {
      PsiElement name = findChildByType(XmlTokenType.XML_NAME);
      return name == null ? "" : name.getText();
    }

    @Override
    public XmlAttribute[] getAttributes() {
      return PsiTreeUtil.<XmlAttribute>getChildrenOfTypeAsList(this, XmlAttribute.class).toArray(new XmlAttribute[0]);
    }

    @Override
    public XmlTag[] getSubTags() {
      return PsiTreeUtil.<XmlTag>getChildrenOfTypeAsList(this, XmlTag.class).toArray(new XmlTag[0]);
    }
  }

  private static final class Attribute extends ASTWrapperPsiElement implements XmlAttribute {
    Attribute(ASTNode node) {
      super(node);
    }

    @Override
    public String getName() {
      return getFirstChild().getText();
    }

    @Override
    public String getValue() {
      PsiElement value = findChildByClass(XmlAttributeValue.class);
      if (value == null) return null;
      StringBuilder result = new StringBuilder();
      for (PsiElement child = value.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child.getNode().getElementType() != XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER &&
            child.getNode().getElementType() != XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER) result.append(child.getText());
      }
      return result.toString();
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
