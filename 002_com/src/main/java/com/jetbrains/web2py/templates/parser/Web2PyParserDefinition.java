/*
 * Plugs the template language into the platform: an indenting template lexer, the template parser,
 * the template file type, and an AST factory for PSI elements. It declares the template whitespace
 * set and Python end-of-line comments as skippable tokens, and it declares no string-literal
 * tokens.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.web2py.templates.lexer.Web2PyIndentingLexer;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyParserDefinition implements ParserDefinition, Web2PyElementTypes, Web2PyTokenTypes {
  /**
   * One factory instance serves every createElement call made on this definition.
   */
  private final Web2PyASTFactory astFactory = new Web2PyASTFactory();

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // A new lexer is created on each call; it keeps indentation state while it runs, so separate
    // calls do not share that state.
    final Web2PyIndentingLexer lexer = new Web2PyIndentingLexer();
    return lexer;
  }

  @Nullable
  @Override
  public PsiParser createParser(Project project) {
    return new Web2PyParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    TokenSet whiteSpace = Web2PyTokenTypes.WHITESPACE_TOKENS;
    return whiteSpace;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    // Only Python end-of-line comments are treated as comments.
    TokenSet comments = TokenSet.create(PyTokenTypes.END_OF_LINE_COMMENT);
    return comments;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    TokenSet emptySet = TokenSet.EMPTY;
    return emptySet;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    PsiElement element = astFactory.create(node);
    return element;
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new Web2PyFile(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Any two adjacent tokens may be joined or separated; none requires a space between them.
    return SpaceRequirements.MAY;
  }
}
