/*
 * Parses a from-import tag: the source expression, the import word, then a comma-separated list of
 * names, each optionally renamed with as, followed by a context clause. Each error path still
 * closes the marker as a from tag, so the partial tree is kept.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;

public class Jinja2FromTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    // Unlike the import tag, a missing source still produces a from tag node.
    if (!parser.parseSingleExpression()) {
      parser.error(Jinja2Bundle.message("jinja2.parsing.error.expression.expected"));
      tagStartMarker.done(Jinja2ElementTypes.FROM_TAG);
      return;
    }
    if (!parser.hasTokenText("import")) {
      parser.error(Jinja2Bundle.message("jinja2.parsing.error.import.expected"));
      tagStartMarker.done(Jinja2ElementTypes.FROM_TAG);
      return;
    }
    parser.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);
    // Runs once per imported name; for example, a, b as c consumes a, the comma, b, as and c, then
    // stops at the next token that is not a comma.
    while (true) {
      if (!parser.parseNamedExpr()) {
        parser.error(Jinja2Bundle.message("jinja2.parsing.error.named.expression.expected"));
        break;
      }
      if (parser.hasTokenText("as")) {
        parser.createTokenElement(Jinja2ElementTypes.SOFT_KEYWORD);
        if (!parser.parseNamedExpr()) {
          parser.error(Jinja2Bundle.message("jinja2.parsing.error.named.expression.expected"));
          break;
        }
      }
      // No comma ends the list; after a trailing comma the next pass records a
      // named-expression-expected error.
      if (!parser.hasTokenType(DjangoTemplateTokenTypes.COMMA)) break;
      parser.advance();
    }
    parser.parseContext();
    tagStartMarker.done(Jinja2ElementTypes.FROM_TAG);
  }
}
