package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

public class DjangoForTagParser extends DjangoTagParser<DjangoTemplateParsing> implements DjangoTemplateTokenTypes {
  @Override
  public void parse(PsiBuilder b, PsiBuilder.Marker tagMarker, DjangoTemplateParsing tagParser) {
    tagParser.parseNameList();

    // A missing 'in' is reported, but parsing goes on so the iterated expression still gets a
    // node.
    if (b.getTokenType() != IN) {
      b.error("'in' expected");
    }
    else {
      b.advanceLexer();
    }

    tagParser.parseMemberLiteral();

    // optional 'reversed' keyword at the end of the for tag, e.g. {%for node in tree reversed%}
    if ("reversed".equals(b.getTokenText())) {
      b.advanceLexer();
    }

    // The tag node is always completed, even after errors.
    tagMarker.done(DjangoTemplateElementTypes.FOR_TAG);
  }
}
