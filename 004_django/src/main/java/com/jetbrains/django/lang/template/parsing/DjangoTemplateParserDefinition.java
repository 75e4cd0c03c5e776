/*
 * Hooks the Django template language into IntelliJ parsing by extending the Jinja2 parser
 * definition and swapping in Django-specific parts. The lexer, the file node type, the PSI file
 * class and the element factory are all replaced. The parser reuses DjangoTemplateParser but
 * builds its parsing state with the tag parser registry held by DjangoJinja2Customization. As a
 * result, which tags are recognised comes from that shared registry rather than from this class.
 */
package com.jetbrains.django.lang.template.parsing;

import com.jetbrains.jinja2.parsing.Jinja2ParserDefinition;
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.django.lang.template.DjangoJinja2Customization;
import com.jetbrains.django.lang.template.parsing.lexer.DjangoTemplateLexer;
import com.jetbrains.django.lang.template.psi.impl.DjangoExpressionASTFactory;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateParserDefinition extends Jinja2ParserDefinition {
  /**
   * A stub file element type, so files of this language can be indexed through stubs; the same
   * instance is returned as the file node type and given to each created file.
   */
  public static final IFileElementType DJANGO_TEMPLATE_FILE = new IStubFileElementType("DJANGO_TEMPLATE_FILE", DjangoTemplateLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new DjangoTemplateLexer();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return DJANGO_TEMPLATE_FILE;
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider fileViewProvider) {
    return new DjangoTemplateFileImpl(fileViewProvider, DJANGO_TEMPLATE_FILE, DjangoTemplateFileType.INSTANCE);
  }


  @Override
  public @NotNull PsiParser createParser(Project project) {
    // An anonymous subclass is used only to supply the registry; the rest of the parse logic stays
    // in DjangoTemplateParser.
    return new DjangoTemplateParser() {

      @Override
      protected DjangoTemplateParsing createParsing(PsiBuilder builder) {
        return new DjangoTemplateParsing(builder, DjangoJinja2Customization.INSTANCE.getTagParserRegistry());
      }
    };
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    // Every AST node is turned into PSI by DjangoExpressionASTFactory instead of the inherited
    // factory.
    return DjangoExpressionASTFactory.create(node);
  }

}
