/*
 * Extends the Python expression parser with Cython-only expression forms: address-of with &, casts
 * in angle brackets, sizeof(type) and new expressions, plus the "from ... by ..." range in
 * comprehensions. parseUnaryExpression dispatches on the current token. The cast and address
 * branches call back into it for their operand, so prefixes can nest, as in &<int*>x. The type
 * parts of casts and sizeof are read by the declaration parser taken from the shared
 * CythonParsingContext. Reference nodes are built as Cython reference expressions.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;

public class CythonExpressionParsing extends ExpressionParsing {

  @Override
  protected IElementType getReferenceType() {
    return CythonElementTypes.REFERENCE_EXPRESSION;
  }

  public CythonExpressionParsing(CythonParsingContext context) {
    super(context);
  }

  @Override
  protected boolean parseUnaryExpression(boolean stopsAtStarExpr) {
    // At unary position a leading & always starts an address expression and a leading < always
    // starts a cast, and both branches report success whatever their operand parsing returns.
    if (atToken(PyTokenTypes.AND)) {
      parseAmpersandExpression(stopsAtStarExpr);
      return true;
    }
    if (atToken(PyTokenTypes.LT)) {
      parseTypeCast(stopsAtStarExpr);
      return true;
    }

    if (atToken(PyTokenTypes.IDENTIFIER, "sizeof")) {
      parseSizeOfExpression();
      return true;
    }

    // "new" is an ordinary identifier token, so parseNewExpression rolls back when no expression
    // follows and control falls through to the Python rules. This lets a plain name "new" still
    // parse.
    if (atToken(PyTokenTypes.IDENTIFIER, "new")) {
      final boolean result = parseNewExpression();
      if (result) {
        return true;
      }
    }

    return super.parseUnaryExpression(stopsAtStarExpr);
  }

  @Override
  protected void parseComprehensionRange(boolean isGenerator) {
    // Handles both "for x in seq" and the Cython form "for i from 0 <= i < n by 2". Generator
    // ranges accept only an or-test, while other comprehensions accept a tuple expression.
    if (atToken(PyTokenTypes.IN_KEYWORD)) {
      nextToken();
      final boolean result;
      if (isGenerator) {
        result = parseORTestExpression(false, false);
      }
      else {
        result = parseTupleExpression(false, false, true);
      }
      if (!result) myBuilder.error("expression expected");
    }
    else if (atToken(PyTokenTypes.FROM_KEYWORD)) {
      nextToken();
      parseExpression();
      if (atToken(CythonTokenTypes.BY_KEYWORD)) {
        nextToken();
        parseExpression();
      }
    }
    else {
      myBuilder.error("'in' or 'from' expected");
    }
  }

  /**
   * The marker opens before the sizeof token, so the SIZEOF_EXPRESSION node spans the keyword, the
   * parentheses and the type. A missing parenthesis is reported, but parsing still goes on.
   */
  private void parseSizeOfExpression() {
    final CythonDeclParsing parser = getParsingContext().getDeclParser();
    final PsiBuilder.Marker expr = myBuilder.mark();
    nextToken();
    checkMatches(PyTokenTypes.LPAR, "'(' expected");
    parser.parseBaseTypeDecl(false);
    parser.parseNameDecl(true, false, false);
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    expr.done(CythonElementTypes.SIZEOF_EXPRESSION);
  }

  /**
   * The marker is taken before "new" is consumed, so rollbackTo restores the identifier for the
   * caller to parse again when no expression follows it.
   */
  private boolean parseNewExpression() {
    final PsiBuilder.Marker mark = myBuilder.mark();
    nextToken();
    if (parseExpressionOptional()) {
      mark.done(CythonElementTypes.NEW_EXPRESSION);
      return true;
    }
    mark.rollbackTo();
    return false;
  }

  private void parseTypeCast(boolean stopsAtStarExpr) {
    assertCurrentToken(PyTokenTypes.LT);
    final PsiBuilder builder = myContext.getBuilder();
    final PsiBuilder.Marker marker = builder.mark();
    nextToken(); // skip <
    CythonDeclParsing declParser = getParsingContext().getDeclParser();
    declParser.parseBaseTypeDecl(false);
    declParser.parseNameDecl(true, false, false);
    // An optional ? between the type and the closing > is consumed without a node of its own.
    if (atToken(CythonTokenTypes.QUESTION)) {
      nextToken();
    }
    checkMatches(PyTokenTypes.GT, "'>' expected");
    // The operand goes through parseUnaryExpression, so nested casts and & operands are accepted,
    // and the node spans from < to the end of the operand.
    parseUnaryExpression(stopsAtStarExpr);
    marker.done(CythonElementTypes.TYPECAST_EXPRESSION);
  }

  private void parseAmpersandExpression(boolean stopsAtStarExpr) {
    assertCurrentToken(PyTokenTypes.AND);
    final PsiBuilder builder = myContext.getBuilder();
    final PsiBuilder.Marker marker = builder.mark();
    nextToken(); // skip &
    parseUnaryExpression(stopsAtStarExpr);
    marker.done(CythonElementTypes.ADDRESS_EXPRESSION);
  }

  @Override
  public CythonParsingContext getParsingContext() {
    return (CythonParsingContext) myContext;
  }
}
