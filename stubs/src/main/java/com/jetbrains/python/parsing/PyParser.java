// Stand-in for the host Python plug-in's PyParser: parses a whole file as statements through a ParsingContext.
package com.jetbrains.python.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.psi.LanguageLevel;

public class PyParser implements PsiParser {
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker rootMarker = builder.mark();
    // This stub always uses the default language level and a null __future__ flag, whereas the
    // plug-in's parser takes the language level of the file it parses.
    ParsingContext context = createParsingContext(builder, LanguageLevel.getDefault(), null);
    StatementParsing statementParser = context.getStatementParser();
    while (!builder.eof()) {
      int offset = builder.getCurrentOffset();
      IElementType type = builder.getTokenType();
      statementParser.parseStatement();
      if (!builder.eof() && builder.getCurrentOffset() == offset && builder.getTokenType() == type) {
        builder.error("statement expected");
        builder.advanceLexer();
      }
    }
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  protected ParsingContext createParsingContext(PsiBuilder builder, LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag) {
    return new ParsingContext(builder, languageLevel, futureFlag);
  }
}
