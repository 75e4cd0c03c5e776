package com.jetbrains.jinja2.template.parsing.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

/**
 * Parses a template file: the root node holds the document that the template parsing builds.
 */
public abstract class DjangoTemplateParser implements PsiParser {
  protected abstract DjangoTemplateParsing createParsing(PsiBuilder builder);

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    // Opened before the parsing, so it encloses every token the parsing consumes.
    PsiBuilder.Marker file = builder.mark();
    createParsing(builder).parse();
    // Closed last, so the root is the outermost node and every node the parsing made sits under
    // it.
    file.done(root);
    return builder.getTreeBuilt();
  }
}
