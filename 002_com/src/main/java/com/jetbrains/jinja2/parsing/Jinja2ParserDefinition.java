/*
 * Plugs Jinja2 into the Django template parsing machinery by overriding the lexer, file node type,
 * file creation, parsing object and PSI element creation. The parser is the Django template parser
 * with its parsing object swapped for Jinja2TemplateParsing, the instance that the Jinja2 tag
 * parsers receive as their last argument. Nodes produced by that parsing are mapped to Jinja2 PSI
 * classes in createElement, and anything unmatched goes to the Django base.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateParserDefinition;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.jinja2.Jinja2FileType;
import com.jetbrains.jinja2.lexer.Jinja2Lexer;
import com.jetbrains.jinja2.tags.Jinja2CallTag;
import com.jetbrains.jinja2.tags.Jinja2FromTag;
import com.jetbrains.jinja2.tags.Jinja2FunctionCall;
import com.jetbrains.jinja2.tags.Jinja2ImportTag;
import com.jetbrains.jinja2.tags.Jinja2MacroParameter;
import com.jetbrains.jinja2.tags.Jinja2MacroTag;
import com.jetbrains.jinja2.tags.Jinja2SetTag;
import com.jetbrains.jinja2.tags.Jinja2TestName;

import org.jetbrains.annotations.NotNull;

public class Jinja2ParserDefinition extends DjangoTemplateParserDefinition {
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new Jinja2Lexer();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return Jinja2ElementTypes.JINJA2_TEMPLATE_FILE;
  }

  @Override
  public PsiFile createFile(FileViewProvider fileViewProvider) {
    // The file keeps the Django file implementation; only the node type and file type are
    // Jinja2's.
    return new DjangoTemplateFileImpl(fileViewProvider, Jinja2ElementTypes.JINJA2_TEMPLATE_FILE, Jinja2FileType.INSTANCE);
  }

  @Override
  public PsiParser createParser(final Project project) {
    // Anonymous subclass: only createParsing is overridden, so all other parser behaviour stays
    // the Django one.
    return new DjangoTemplateParser() {
      @Override
      protected DjangoTemplateParsing createParsing(PsiBuilder builder) {
        return new Jinja2TemplateParsing(builder);
      }
    };
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Each element type is one static instance, so identity comparison selects the class; for
    // example a MACRO_TAG node becomes a Jinja2MacroTag.
    IElementType type = node.getElementType();
    if(type == Jinja2ElementTypes.SET_TAG) {
      return new Jinja2SetTag(node);
    }
    if(type == Jinja2ElementTypes.MACRO_TAG) {
      return new Jinja2MacroTag(node);
    }
    if(type == Jinja2ElementTypes.MACRO_PARAMETER) {
      return new Jinja2MacroParameter(node);
    }
    if(type == Jinja2ElementTypes.FROM_TAG) {
      return new Jinja2FromTag(node);
    }
    if(type == Jinja2ElementTypes.IMPORT_TAG) {
      return new Jinja2ImportTag(node);
    }
    if(type == Jinja2ElementTypes.CALL_TAG) {
      return new Jinja2CallTag(node);
    }
    if(type == Jinja2ElementTypes.TEST_NAME) {
      return new Jinja2TestName(node);
    }
    if(type == Jinja2ElementTypes.FUNCTION_CALL) {
      return new Jinja2FunctionCall(node);
    }
    return super.createElement(node);
  }
}
