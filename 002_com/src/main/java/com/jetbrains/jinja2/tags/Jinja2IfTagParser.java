/*
 * Parses the condition of an if tag as a logical expression whose factors are relations, and wraps
 * it in an IF_TAG element only when parsing succeeds. A relation is a member literal, optionally
 * followed by an is test, by a relation operator, or by in or not in, and then a second member
 * literal.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

import org.jetbrains.annotations.NotNull;

public final class Jinja2IfTagParser extends Jinja2TagParser<DjangoTemplateParsing> implements DjangoTemplateTokenTypes {
  @Override
  public void parse(PsiBuilder b, PsiBuilder.Marker tagMarker, DjangoTemplateParsing tagParser) {
    final DjangoIfTagParsing ifParsing = new DjangoIfTagParsing(b, tagParser);
    if (!ifParsing.parseLogical()) {
      // On failure the tag marker is dropped, so no IF_TAG element is built; tokens already
      // consumed stay in the tree.
      tagMarker.drop();
      return;
    }

    tagMarker.done(Jinja2TemplateElementTypes.IF_TAG);
  }

  public static class DjangoIfTagParsing extends DjangoTemplateParsing {
    private final DjangoTemplateParsing myParser;
    
    public DjangoIfTagParsing(PsiBuilder builder, DjangoTemplateParsing parser) {
      super(builder, parser.getTagParserRegistry());
      myParser = parser;
    }

    @Override
    protected boolean parseFactor() {
      return parseRelation();
    }

    public boolean parseRelation() {
      PsiBuilder.Marker rel = mark();
      if (!parseMemberLiteral()) {
        rel.drop();
        return false;
      }

      if (hasTokenType(IS)) {
        return processIsKeyword(rel);
      }

      boolean isTokenNot = false;
      boolean isTokenNotIn = false;
      // After not, in is expected. For a not in b, both tokens are consumed and b is parsed. For a
      // not b, an error is reported, nothing more is consumed, and b is still parsed as the right
      // side.
      if (hasTokenType(NOT)) {
        advance();
        if (!hasTokenType(IN)) {
          isTokenNot = true;
          error("'in' expected");
        }
        else {
          isTokenNotIn = true;
        }
      }
      if (!isTokenNot && !isTokenNotIn && !hasTokenType(DJANGO_RELATION_OPERATORS)) {
        rel.drop();
        // A lone operand is accepted when the tag ends or when and or or follows; the relation
        // marker is dropped, so no RELATION wraps it.
        if (isTagInjectionEnd() || hasTokenType(AND, OR)) {
          return true;
        }
        error("Operator expected");
        return false;
      }
      if (!isTokenNot) {
        advance();
      }
      parseMemberLiteral();
      rel.done(Jinja2TemplateElementTypes.RELATION);
      return true;
    }

    private boolean processIsKeyword(@NotNull PsiBuilder.Marker rel) {
      advance();
      if (hasTokenType(NOT)) {
        advance();
      }
      if (parseMemberLiteral()) {
        rel.done(Jinja2TemplateElementTypes.RELATION);
        return true;
      }
      rel.drop();
      return false;
    }
  }
}
