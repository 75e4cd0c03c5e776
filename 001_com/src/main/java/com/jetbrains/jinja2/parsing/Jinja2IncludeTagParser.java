/*
 * Parses an include or extends tag: the template expression, an optional ignore missing clause,
 * and a context clause.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

public class Jinja2IncludeTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    // No expression means no node, so the marker is dropped.
    if (!parser.parseExpression()) {
      tagStartMarker.drop();
      return;
    }
    if (parser.hasTokenText("ignore")) {
      // Both words, ignore and missing, end up inside one soft keyword node; if missing is absent,
      // an error is recorded and the node covers only ignore.
      PsiBuilder.Marker whenMarker = parser.mark();
      parser.advance();
      if (!parser.hasTokenText("missing")) {
        parser.error(Jinja2Bundle.message("jinja2.parsing.error.missing.expected"));
      }
      else {
        parser.advance();
      }
      whenMarker.done(Jinja2ElementTypes.SOFT_KEYWORD);
    }
    parser.parseContext();
    tagStartMarker.done(Jinja2TemplateElementTypes.INCLUDE_EXTENDS_TAG);
  }
}
