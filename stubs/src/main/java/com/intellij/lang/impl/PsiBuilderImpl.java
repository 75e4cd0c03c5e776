// Stand-in for the IDE host's PsiBuilder implementation: lexes the whole text first, records the parser's markers
// in order, and builds the AST from them (whitespace and comments left outside a node's edges).
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl implements PsiBuilder {
  private com.intellij.lang.ITokenTypeRemapper myRemapper;
  private final Project myProject;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private TokenSet myComments;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Integer> myEnds = new ArrayList<>();
  private final List<Item> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(Project project, ParserDefinition definition, Lexer lexer, CharSequence text) {
    this(project, definition.getWhitespaceTokens(), definition.getCommentTokens(), lexer, text);
  }

  public PsiBuilderImpl(Project project, TokenSet whitespaces, TokenSet comments, Lexer lexer, CharSequence text) {
    myProject = project;
    myText = text;
    myWhitespaces = whitespaces;
    myComments = comments;
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) {
      myTypes.add(lexer.getTokenType());
      myStarts.add(lexer.getTokenStart());
      myEnds.add(lexer.getTokenEnd());
      lexer.advance();
    }
    skipWhitespace();
  }

  @Override
  public void enforceCommentTokens(TokenSet tokens) {
    myComments = tokens;
  }

  private boolean isSkipped(int index) {
    IElementType type = myTypes.get(index);
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && isSkipped(myCurrent)) myCurrent++;
  }

  @Override public Project getProject() { return myProject; }

  @Override public CharSequence getOriginalText() { return myText; }

  @Override
  public IElementType getTokenType() {
    return eof() ? null : myTypes.get(myCurrent);
  }

  @Override
  public String getTokenText() {
    return eof() ? null : myText.subSequence(myStarts.get(myCurrent), myEnds.get(myCurrent)).toString();
  }

  @Override
  public int getCurrentOffset() {
    return eof() ? myText.length() : myStarts.get(myCurrent);
  }

  @Override
  public void advanceLexer() {
    if (eof()) return;
    myCurrent++;
    skipWhitespace();
  }

  @Override
  public IElementType lookAhead(int steps) {
    int index = myCurrent;
    for (int i = 0; i < steps && index < myTypes.size(); i++) {
      index++;
      while (index < myTypes.size() && isSkipped(index)) index++;
    }
    return index < myTypes.size() ? myTypes.get(index) : null;
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    if (!eof()) myTypes.set(myCurrent, type);
  }

  /** Kept; the stand-in's statement parser asks its own filter for each statement's first token. */
  @Override
  public void setTokenTypeRemapper(com.intellij.lang.ITokenTypeRemapper remapper) {
    // The remapper is only stored, and neither getTokenType nor advanceLexer calls it, whereas the
    // platform builder passes each token through its remapper.
    myRemapper = remapper;
  }

  @Override
  public boolean eof() {
    return myCurrent >= myTypes.size();
  }

  @Override
  public Marker mark() {
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(String messageText) {
    mark().error(messageText);
  }

  /**
   * Debug mode is ignored here; the platform builder uses it to turn on extra checks of how
   * markers nest.
   */
  @Override
  public void setDebugMode(boolean dbgMode) {
  }

  @Override
  public ASTNode getTreeBuilt() {
    Deque<CompositeElement> stack = new ArrayDeque<>();
    CompositeElement root = null;
    int cursor = 0;
    for (int i = 0; i < myProduction.size(); i++) {
      Item item = myProduction.get(i);
      boolean isRoot = item == myProduction.get(0);
      int pos;
      if (item instanceof DoneMarker) {
        StartMarker start = ((DoneMarker)item).start;
        pos = isRootDone(start) ? myTypes.size() : item.lexeme;
        while (!isRootDone(start) && pos > start.lexeme && pos > cursor && isSkipped(pos - 1)) pos--;
      }
      else {
        pos = isRoot ? 0 : item.lexeme;
      }
      pos = Math.max(pos, cursor);
      for (; cursor < pos; cursor++) stack.peek().rawAddChild(leaf(cursor));
      if (item instanceof DoneMarker) {
        CompositeElement closed = stack.pop();
        StartMarker start = ((DoneMarker)item).start;
        if (start.collapse) {
          String text = closed.getText();
          closed.rawRemoveAllChildren();
          closed.rawAddChild(LeafElement.create(closed.getElementType(), text, false, false));
        }
        continue;
      }
      StartMarker start = (StartMarker)item;
      if (start.done == null) continue;
      CompositeElement node;
      if (start.errorMessage != null && start.type == null) node = new PsiErrorElementImpl(start.errorMessage);
      else if (start.type instanceof IFileElementType) node = new FileElement(start.type, myText);
      else node = composite(start.type);
      if (stack.isEmpty()) root = node;
      else stack.peek().rawAddChild(node);
      stack.push(node);
    }
    if (root == null) throw new IllegalStateException("the parser made no root marker");
    for (; cursor < myTypes.size(); cursor++) root.rawAddChild(leaf(cursor));
    return root;
  }

  private boolean isRootDone(StartMarker start) {
    return start == myProduction.get(0);
  }

  private TreeElement leaf(int index) {
    IElementType type = myTypes.get(index);
    CharSequence text = myText.subSequence(myStarts.get(index), myEnds.get(index));
    com.intellij.lang.ASTFactory factory = astFactory(type);
    TreeElement leaf = factory == null ? null : factory.createLeaf(type, text);
    return leaf != null ? leaf : LeafElement.create(type, text, myWhitespaces.contains(type), myComments.contains(type));
  }

  /** The node of that type the language's registered node factory makes, else a plain composite. */
  private static CompositeElement composite(IElementType type) {
    com.intellij.lang.ASTFactory factory = astFactory(type);
    CompositeElement node = factory == null ? null : factory.createComposite(type);
    return node != null ? node : new CompositeElement(type);
  }

  private static com.intellij.lang.ASTFactory astFactory(IElementType type) {
    return type == null || type.getLanguage() == null ? null : com.intellij.lang.LanguageASTFactory.INSTANCE.forLanguage(type.getLanguage());
  }

  private abstract static class Item {
    int lexeme;
  }

  private final class DoneMarker extends Item {
    final StartMarker start;

    DoneMarker(StartMarker start, int lexeme) {
      this.start = start;
      this.lexeme = lexeme;
    }
  }

  private final class StartMarker extends Item implements Marker {
    IElementType type;
    DoneMarker done;
    String errorMessage;
    boolean collapse;

    StartMarker(int lexeme) {
      this.lexeme = lexeme;
    }

    @Override
    public Marker precede() {
      StartMarker marker = new StartMarker(lexeme);
      myProduction.add(myProduction.indexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(this);
    }

    @Override
    public void rollbackTo() {
      myCurrent = lexeme;
      int index = myProduction.indexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
    }

    @Override
    public void done(IElementType type) {
      this.type = type;
      done = new DoneMarker(this, myCurrent);
      myProduction.add(done);
    }

    @Override
    public void collapse(IElementType type) {
      collapse = true;
      done(type);
    }

    @Override
    public void doneBefore(IElementType type, Marker before) {
      this.type = type;
      StartMarker b = (StartMarker)before;
      done = new DoneMarker(this, b.lexeme);
      myProduction.add(myProduction.indexOf(b), done);
    }

    @Override
    public void doneBefore(IElementType type, Marker before, String errorMessage) {
      doneBefore(type, before);
      StartMarker error = new StartMarker(((StartMarker)before).lexeme);
      error.errorMessage = errorMessage;
      error.done = new DoneMarker(error, error.lexeme);
      myProduction.add(myProduction.indexOf(done), error);
      myProduction.add(myProduction.indexOf(done), error.done);
    }

    @Override
    public void error(String message) {
      errorMessage = message;
      done(null);
    }

    @Override
    public void errorBefore(String message, Marker before) {
      errorMessage = message;
      doneBefore(null, before);
    }
  }
}
