/*
 * Plugs Mako into the IntelliJ parsing framework: MakoIndentingLexer tokenizes the text,
 * MakoParser builds the tree under the FILE root, MakoASTFactory turns nodes into PSI elements,
 * and MakoFile is the PSI root. The token sets say which tokens the builder skips as whitespace or
 * comments.
 */
package com.jetbrains.mako.parser;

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
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.lexer.MakoIndentingLexer;
import com.jetbrains.mako.psi.MakoASTFactory;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.python.PyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoParserDefinition implements ParserDefinition, MakoElementTypes, MakoTokenTypes {
  /**
   * A single factory serves every createElement call of this definition.
   */
  private final MakoASTFactory myASTFactory = new MakoASTFactory();

  @NotNull
  public Lexer createLexer(Project project) {
    return new MakoIndentingLexer();
  }

  @Nullable
  public PsiParser createParser(Project project) {
    return new MakoParser();
  }

  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @NotNull
  public TokenSet getWhitespaceTokens() {
    // Python whitespace and line-break tokens are added so that embedded Python code is skipped as
    // whitespace too.
    return TokenSet.orSet(TokenSet.create(WHITESPACE), PyTokenTypes.WHITESPACE_OR_LINEBREAK);
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return TokenSet.create(COMMENT);
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    // No token type is reported as a string literal.
    return TokenSet.EMPTY;
  }

  @NotNull
  public PsiElement createElement(ASTNode node) {
    return myASTFactory.create(node);
  }

  public PsiFile createFile(FileViewProvider viewProvider) {
    return new MakoFile(viewProvider);
  }

  public SpaceRequirements spaceExistanceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // Any two adjacent tokens may be separated by spaces or not.
    return SpaceRequirements.MAY;
  }

}
