/*
 * Parses a macro tag: the macro name followed by a parenthesized signature.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.Jinja2Bundle;
import com.jetbrains.jinja2.lexer.Jinja2TokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;

public class Jinja2MacroTagParser extends Jinja2TagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStartMarker, Jinja2TemplateParsing parser) {
    // Each failure records an error yet still closes the marker as a macro tag, so the partial
    // definition remains in the tree.
    if (!parser.parseNamedExpr()) {
      parser.error(Jinja2Bundle.message("jinja2.parsing.error.name.expected"));
      tagStartMarker.done(Jinja2ElementTypes.MACRO_TAG);
      return;
    }
    // parseSignature is reached only when the current token is an opening parenthesis.
    if (!parser.hasTokenType(Jinja2TokenTypes.LPAR)) {
      parser.error(Jinja2Bundle.message("jinja2.parsing.error.opening.parenthesis.expected"));
      tagStartMarker.done(Jinja2ElementTypes.MACRO_TAG);
      return;
    }
    parser.parseSignature();

    tagStartMarker.done(Jinja2ElementTypes.MACRO_TAG);
  }
}
