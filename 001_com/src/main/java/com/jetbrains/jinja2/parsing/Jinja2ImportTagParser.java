/*
 * Parses an import tag of the form expression as name, followed by an optional context clause.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;

public class Jinja2ImportTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    // Without a source expression the marker is dropped and no import node is built.
    if (!parser.parseSingleExpression()) {
      parser.error(Jinja2Bundle.message("jinja2.parsing.error.expression.expected"));
      tagStartMarker.drop();
      return;
    }
    // A missing as or name records an error, but the import tag node is still closed; the context
    // clause is parsed only when a name was read.
    if (!parser.hasTokenType(DjangoTemplateTokenTypes.AS)) {
      parser.error(Jinja2Bundle.message("jinja2.parsing.error.as.expected"));
    }else {
      parser.advance();
      if (!parser.parseNamedExpr()) {
        parser.error(Jinja2Bundle.message("jinja2.parsing.error.name.expected"));
      } else {
        parser.parseContext();
      }
    }
    tagStartMarker.done(Jinja2ElementTypes.IMPORT_TAG);
  }
}
