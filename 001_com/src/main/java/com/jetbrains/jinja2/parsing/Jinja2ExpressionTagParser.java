/*
 * Generic tag parser that reads one expression and labels the tag with the element type given at
 * construction.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;

public class Jinja2ExpressionTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {
  /**
   * Node type given to each finished tag this instance parses.
   */
  private final IElementType myElementType;

  public Jinja2ExpressionTagParser(IElementType elementType) {
    myElementType = elementType;
  }

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    // With no expression the marker is dropped, so no tag node is built and the tokens stay in the
    // enclosing node.
    if (!parser.parseExpression()) {
      tagStartMarker.drop();
      return;
    }
    tagStartMarker.done(myElementType);
  }
}
