/*
 * Gives the host the pieces it needs to parse GQL: the lexer and parser that build the tree, the
 * root node type, and the factories that wrap the file node and inner nodes in PSI. createFile
 * wraps the root and createElement wraps every other node.
 */
package com.jetbrains.appengine.lang.gql.parsing;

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
import com.jetbrains.appengine.lang.gql.parsing.lexer.GqlLexer;
import com.jetbrains.appengine.lang.gql.parsing.parser.GqlParser;
import com.jetbrains.appengine.lang.gql.psi.GqlElementTypes;
import com.jetbrains.appengine.lang.gql.psi.impl.GqlElementFactory;
import com.jetbrains.appengine.lang.gql.psi.impl.GqlFileImpl;

/**
 * Joins the GQL lexer, parser, file node type and PSI classes for the host.
 */
public class GqlParserDefinition implements ParserDefinition {
  @Override
  public Lexer createLexer(Project project) {
    return new GqlLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new GqlParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return GqlElementTypes.GQL_FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    // GQL has no comments, so no token type is reported as one.
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    // Only STRING_LITERAL is reported as a string literal element.
    return TokenSet.create(GqlTokenTypes.STRING_LITERAL);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Each inner node gets its PSI class by element type in GqlElementFactory, and unknown types
    // get the plain GqlElementImpl.
    return GqlElementFactory.createElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new GqlFileImpl(viewProvider);
  }
}
