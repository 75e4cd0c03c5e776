/*
 * Configures Django template parsing by reusing the Jinja2 parser definition with Django pieces: a
 * Django lexer, a stub-capable file node type, a Django template file class, a PSI factory for AST
 * nodes, and a parser driven by the customization's tag parser registry. The platform calls these
 * factory methods while building each template file's tree.
 */
package com.jetbrains.django.lang.template.parsing;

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
import com.jetbrains.jinja2.parsing.Jinja2ParserDefinition;
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateParserDefinition extends Jinja2ParserDefinition {
  /**
   * One shared root type, used both as the file node type and when creating file instances, so the
   * root node and the file object agree.
   */
  public static final IFileElementType DJANGO_TEMPLATE_FILE = new IStubFileElementType("DJANGO_TEMPLATE_FILE", DjangoTemplateLanguage.INSTANCE);

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    // A new lexer per call, since a lexer holds its own scanning state.
    return new DjangoTemplateLexer();
  }

  @Override
  @NotNull
  public IFileElementType getFileNodeType() {
    return DJANGO_TEMPLATE_FILE;
  }

  @Override
  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider fileViewProvider) {
    return new DjangoTemplateFileImpl(fileViewProvider, DJANGO_TEMPLATE_FILE, DjangoTemplateFileType.INSTANCE);
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode astNode) {
    return DjangoExpressionASTFactory.create(astNode);
  }

  @Override
  @NotNull
  public PsiParser createParser(final Project project) {
    return new DjangoTemplateParser() {
      @Override
      protected DjangoTemplateParsing createParsing(PsiBuilder builder) {
        // Each parse builds a fresh parsing object over the given builder, with the registry
        // supplying the parsers for known tags.
        return new DjangoTemplateParsing(builder, DjangoJinja2Customization.INSTANCE.getTagParserRegistry());
      }
    };
  }
}
