/*
 * Registers the Jinja2 template language with the IntelliJ parsing framework by supplying the
 * lexer, the file node type, the PSI file and element factories, and the token sets the platform
 * treats as whitespace, comments and strings. Parsing reuses the shared Django template parser but
 * swaps in Jinja2TemplateParsing, so the Jinja2-specific tag rules apply. The same file element
 * type is returned by getFileNodeType and passed to the file implementation, which keeps the root
 * node and the PSI file in agreement.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.Jinja2FileType;
import com.jetbrains.jinja2.lexer.Jinja2Lexer;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2ParserDefinition implements ParserDefinition {

  @NotNull
  @Override
  public Lexer createLexer(final Project project) {
    return new Jinja2Lexer();
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return Jinja2ElementTypes.JINJA2_TEMPLATE_FILE;
  }

  @NotNull
  @Override
  public PsiFile createFile(@NotNull final FileViewProvider viewProvider) {
    // The file reuses the Django template PSI class but is tagged with the Jinja2 element type and
    // file type.
    return new DjangoTemplateFileImpl(viewProvider, Jinja2ElementTypes.JINJA2_TEMPLATE_FILE, Jinja2FileType.INSTANCE);
  }

  @NotNull
  @Override
  public PsiParser createParser(final Project project) {
    // The anonymous subclass overrides only createParsing, so the generic driver runs with Jinja2
    // parsing logic for each builder.
    return new DjangoTemplateParser() {
      @Override
      protected DjangoTemplateParsing createParsing(PsiBuilder builder) {
        return new Jinja2TemplateParsing(builder);
      }
    };
  }

  @NotNull
  @Override
  public PsiElement createElement(final ASTNode node) {
    // Each AST node is mapped to its PSI element by the expression AST factory.
    return Jinja2ExpressionASTFactory.Companion.create(node);
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    return DjangoTemplateTokenTypes.WHITESPACES;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return DjangoTemplateTokenTypes.COMMENT_TOKENS;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return DjangoTemplateTokenTypes.STRING_LITERALS;
  }

  @NotNull
  @Override
  public SpaceRequirements spaceExistenceTypeBetweenTokens(final ASTNode left, final ASTNode right) {
    // Any two tokens may be joined or separated, so no space is forced between them.
    return SpaceRequirements.MAY;
  }
}
