/*
 * Registers the template language with the platform: the indenting lexer, ChameleonParser, the
 * file node type and ChameleonFile. It also routes PSI creation for each node to
 * ChameleonASTFactory. The whitespace and comment sets tell the PsiBuilder which tokens to hide
 * from the parser.
 */
package com.jetbrains.pyramid.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.pyramid.templates.lexer.ChameleonIndentingLexer;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonFile;
import com.jetbrains.python.PyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChameleonParserDefinition implements ParserDefinition, ChameleonElementTypes, ChameleonTokenTypes {

  /**
   * A single factory is reused for every node; it holds no fields of its own.
   */
  private final ChameleonASTFactory astFactory = new ChameleonASTFactory();

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new ChameleonIndentingLexer();
  }

  @Nullable
  @Override
  public PsiParser createParser(Project project) {
    return new ChameleonParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return ChameleonElementTypes.FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    // Line breaks are in this set, so the builder hides them. Code statements are therefore
    // separated by the lexer's STATEMENT_BREAK tokens, not by line breaks.
    return TokenSet.orSet(PyTokenTypes.WHITESPACE, TokenSet.create(PyTokenTypes.LINE_BREAK, TokenType.WHITE_SPACE));
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return TokenSet.create(PyTokenTypes.END_OF_LINE_COMMENT);
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    // No token kinds are declared as string literals.
    return TokenSet.EMPTY;
  }

  @NotNull
  public PsiElement createElement(final ASTNode node) {
    return astFactory.create(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new ChameleonFile(viewProvider);
  }

  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Always MAY, so any two adjacent tokens may be written with or without space between them.
    return SpaceRequirements.MAY;
  }

}
