/*
 * Parses a tag whose whole body is one expression, completing the node with the element type given
 * to the constructor.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;

public class Jinja2ExpressionTagParser extends DjangoTagParser<Jinja2TemplateParsing> {
  private final IElementType myElementType;

  public Jinja2ExpressionTagParser(IElementType type) {
    myElementType = type;
  }

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parsing) {
    // On a failed expression the marker is dropped, so no tag node is created.
    if(!parsing.parseExpression()) {
      tagStartMarker.drop();
    }
    else {
      tagStartMarker.done(myElementType);
    }
  }
}
