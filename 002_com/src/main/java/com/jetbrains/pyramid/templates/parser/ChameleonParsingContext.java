/*
 * A Python parsing context bound to the template's PsiBuilder at the default language level. It
 * returns the Chameleon statement and expression parsers, so code in templates builds Chameleon
 * reference nodes.
 */
package com.jetbrains.pyramid.templates.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class ChameleonParsingContext extends ParsingContext {

    public ChameleonParsingContext(PsiBuilder builder) {
    super(builder, LanguageLevel.getDefault(), null);
  }

    /**
     * Field initializers run after the super constructor returns, so both parsers receive this
     * context once it is fully constructed.
     */
    private final StatementParsing
            myStatementParser = new ChameleonStatementParsing(this);
    private final ExpressionParsing myExpressionParser = new ChameleonExpressionParsing(this);


  @Override
  public StatementParsing getStatementParser() {
    return myStatementParser;
  }


  @Override
  public ExpressionParsing getExpressionParser() {
    return myExpressionParser;
  }

}
