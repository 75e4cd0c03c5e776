/*
 * Parses the body of a call tag: an optional signature, then the called expression, and closes the
 * marker as a call tag node.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.lexer.Jinja2TokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;

public class Jinja2CallTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    // The signature is parsed only when the current token is an opening parenthesis.
    if (parser.hasTokenType(Jinja2TokenTypes.LPAR)) {
      parser.parseSignature();
    }
    parser.parseExpression();
    tagStartMarker.done(Jinja2ElementTypes.CALL_TAG);
  }
}
