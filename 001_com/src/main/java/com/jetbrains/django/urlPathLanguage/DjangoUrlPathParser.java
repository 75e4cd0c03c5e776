/*
 * Builds the tree of a url path route from the lexer's tokens. parse walks the whole token stream
 * and leaves literal text as bare tokens. Each '<' goes to parseArgDefinition, which wraps the
 * type and the name in ARG_TYPE and ARG_DEFINITION nodes. Every token is consumed, so the loop
 * ends and the root covers the whole string.
 */
package com.jetbrains.django.urlPathLanguage;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import static com.jetbrains.django.urlPathLanguage.DjangoUrlPathTypes.*;

/**
 * Parser of the url path language: {@code route := (LITERAL | '<' [type ':'] name '>')*}.
 */
public class DjangoUrlPathParser implements PsiParser {
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      if (builder.getTokenType() == LT) {
        parseArgDefinition(builder);
      }
      else if (builder.getTokenType() == LITERAL) {
        builder.advanceLexer();
      }
      else {
        // A stray ':' or '>' outside brackets is wrapped in an error and skipped, so each pass
        // moves forward.
        PsiBuilder.Marker unexpected = builder.mark();
        IElementType type = builder.getTokenType();
        builder.advanceLexer();
        unexpected.error("Unexpected " + type);
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  /**
   * {@code '<' [type ':'] name '>'}; without a name no definition is made, only the errors.
   */
  private static void parseArgDefinition(PsiBuilder builder) {
    PsiBuilder.Marker definition = builder.mark();
    builder.advanceLexer();
    // The lookahead tells "<int:pk>" apart from "<pk>". LITERAL then COLON makes "int" an ARG_TYPE
    // and skips the colon; LITERAL then GT is a name only.
    if (builder.getTokenType() == LITERAL && builder.lookAhead(1) == COLON) {
      PsiBuilder.Marker type = builder.mark();
      builder.advanceLexer();
      type.done(ARG_TYPE);
      builder.advanceLexer();
    }
    else if (builder.getTokenType() == COLON) {
      builder.error("Converter type expected");
      builder.advanceLexer();
    }
    boolean named = builder.getTokenType() == LITERAL;
    if (named) builder.advanceLexer();
    else builder.error("Argument name expected");
    if (builder.getTokenType() == GT) builder.advanceLexer();
    else builder.error("'>' expected");
    // Dropping the marker keeps the errors but leaves nameless "<int:>" out of the definition
    // nodes.
    if (named) definition.done(ARG_DEFINITION);
    else definition.drop();
  }
}
