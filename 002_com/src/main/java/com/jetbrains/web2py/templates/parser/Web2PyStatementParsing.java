/*
 * Python statement parsing adapted for code inside template tags. It builds references as template
 * reference nodes, drops the end-of-statement check, and records in a flag whenever a statement
 * error is reported, so the template parser can stop the current tag. It also accepts an empty
 * suite when a colon is followed directly by the tag closer.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

import org.jetbrains.annotations.Nullable;

public class Web2PyStatementParsing extends StatementParsing {

  /**
   * Stays set until the caller resets it through setHasError(false).
   */
  private boolean hasError = false;

  public Web2PyStatementParsing(ParsingContext context) {
    super(context, null);
    // Installs this parser as the builder's token type remapper, so the remapping inherited from
    // StatementParsing applies to the tokens read from the builder.
    myBuilder.setTokenTypeRemapper(this);
  }

  @Override
  protected void checkEndOfStatement() {
    // statements inside a tag need no explicit end
  }

  @Override
  protected IElementType getReferenceType() {
    return Web2PyElementTypes.WEB2PY_REFERENCE;
  }

  @Override
  public ExpressionParsing getExpressionParser() {
    // Delegates to the context so this parser uses the template expression parser and not one of
    // its own.
    return myContext.getExpressionParser();
  }

  @Override
  protected void reportParseStatementError(PsiBuilder builder, IElementType firstToken) {
    super.reportParseStatementError(builder, firstToken);
    // Set after the base report, so the error marker is still emitted as usual.
    hasError = true;
  }

  public boolean isHasError() {
    return hasError;
  }

  public void setHasError(boolean hasError) {
    this.hasError = hasError;
  }

  @Override
  public void parseSuite(@Nullable PsiBuilder.Marker markBeforeColon, @Nullable IElementType statementList) {
    // If a suite is requested at the tag closer, an empty STATEMENT_LIST is closed there without
    // consuming tokens, and markBeforeColon, if given, is completed with statementList; the body
    // comes from later tags.
    if (myBuilder.getTokenType() == Web2PyTokenTypes.WEB2PY_TAG_END) {
      final PsiBuilder.Marker suite = myBuilder.mark();
      suite.done(PyElementTypes.STATEMENT_LIST);
      if (markBeforeColon != null)
        markBeforeColon.done(statementList);
      return;
    }
    super.parseSuite(markBeforeColon, statementList);
  }

}
