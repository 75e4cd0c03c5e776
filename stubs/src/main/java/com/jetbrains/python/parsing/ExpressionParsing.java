// Stand-in for the host Python plug-in's ExpressionParsing: a plain recursive-descent parser of Python expressions
// (precedence levels from lambda and conditionals down to atoms, calls, subscriptions, slices, displays and
// comprehensions), with the hooks dialects override.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

public class ExpressionParsing extends Parsing {
  public ExpressionParsing(ParsingContext context) {
    super(context);
  }

  public void parseExpression() {
    if (!parseExpressionOptional()) myBuilder.error("expression expected");
  }

  public void parseExpression(boolean stopOnIn, boolean isTargetExpression) {
    if (!parseTupleExpression(stopOnIn, isTargetExpression, false)) myBuilder.error("expression expected");
  }

  public boolean parseExpressionOptional() {
    return parseTupleExpression(false, false, false);
  }

  public boolean parseExpressionOptional(boolean isTargetExpression) {
    return parseTupleExpression(false, isTargetExpression, false);
  }

  public boolean parseYieldOrTupleExpression(boolean isTargetExpression) {
    if (atToken(PyTokenTypes.YIELD_KEYWORD)) {
      PsiBuilder.Marker yield = myBuilder.mark();
      nextToken();
      if (atToken(PyTokenTypes.FROM_KEYWORD)) {
        nextToken();
        parseSingleExpression(false);
      }
      else {
        parseTupleExpression(false, false, false);
      }
      yield.done(PyElementTypes.YIELD_EXPRESSION);
      return true;
    }
    return parseTupleExpression(false, isTargetExpression, false);
  }

  public boolean parseSingleExpression(boolean isTargetExpression) {
    return parseTestExpression(false, isTargetExpression);
  }

  public void parseNamedTestExpression() {
    if (!parseTestExpression(false, false)) {
      myBuilder.error("expression expected");
      return;
    }
  }

  protected boolean parseTupleExpression(boolean stopOnIn, boolean isTargetExpression, boolean oldTest) {
    PsiBuilder.Marker tuple = myBuilder.mark();
    boolean first = oldTest ? parseOldTestExpression(stopOnIn, isTargetExpression) : parseStarOrTestExpression(stopOnIn, isTargetExpression);
    if (!first) {
      tuple.drop();
      return false;
    }
    if (!atToken(PyTokenTypes.COMMA)) {
      tuple.drop();
      return true;
    }
    while (atToken(PyTokenTypes.COMMA)) {
      nextToken();
      if (!(oldTest ? parseOldTestExpression(stopOnIn, isTargetExpression) : parseStarOrTestExpression(stopOnIn, isTargetExpression))) break;
    }
    tuple.done(PyElementTypes.TUPLE_EXPRESSION);
    return true;
  }

  private boolean parseOldTestExpression(boolean stopOnIn, boolean isTargetExpression) {
    if (atToken(PyTokenTypes.LAMBDA_KEYWORD)) return parseLambdaExpression(true);
    return parseORTestExpression(stopOnIn, isTargetExpression);
  }

  private boolean parseStarOrTestExpression(boolean stopOnIn, boolean isTargetExpression) {
    if (atToken(PyTokenTypes.MULT)) {
      PsiBuilder.Marker star = myBuilder.mark();
      nextToken();
      if (!parseORTestExpression(stopOnIn, isTargetExpression)) myBuilder.error("expression expected");
      star.done(PyElementTypes.STAR_EXPRESSION);
      return true;
    }
    return parseTestExpression(stopOnIn, isTargetExpression);
  }

  public boolean parseTestExpression(boolean stopOnIn, boolean isTargetExpression) {
    if (atToken(PyTokenTypes.LAMBDA_KEYWORD)) return parseLambdaExpression(false);
    PsiBuilder.Marker condition = myBuilder.mark();
    if (!parseORTestExpression(stopOnIn, isTargetExpression)) {
      condition.drop();
      return false;
    }
    if (atToken(PyTokenTypes.COLONEQ) && !isTargetExpression) {
      nextToken();
      if (!parseTestExpression(stopOnIn, false)) myBuilder.error("expression expected");
      condition.done(PyElementTypes.ASSIGNMENT_EXPRESSION);
      return true;
    }
    if (atToken(PyTokenTypes.IF_KEYWORD)) {
      PsiBuilder.Marker probe = myBuilder.mark();
      nextToken();
      if (!parseORTestExpression(stopOnIn, false)) myBuilder.error("expression expected");
      if (atToken(PyTokenTypes.ELSE_KEYWORD)) {
        probe.drop();
        nextToken();
        if (!parseTestExpression(stopOnIn, false)) myBuilder.error("expression expected");
        condition.done(PyElementTypes.CONDITIONAL_EXPRESSION);
        return true;
      }
      probe.rollbackTo();
    }
    condition.drop();
    return true;
  }

  private boolean parseLambdaExpression(boolean oldTest) {
    PsiBuilder.Marker lambda = myBuilder.mark();
    nextToken();
    getFunctionParser().parseParameterListContents(PyTokenTypes.COLON, false, true);
    checkMatches(PyTokenTypes.COLON, "':' expected");
    boolean body = oldTest ? parseOldTestExpression(false, false) : parseTestExpression(false, false);
    if (!body) myBuilder.error("expression expected");
    lambda.done(PyElementTypes.LAMBDA_EXPRESSION);
    return true;
  }

  protected boolean parseORTestExpression(boolean stopOnIn, boolean isTargetExpression) {
    return parseBinary(stopOnIn, isTargetExpression, 0);
  }

  private static final TokenSet[] LEVELS = {
    TokenSet.create(PyTokenTypes.OR_KEYWORD),
    TokenSet.create(PyTokenTypes.AND_KEYWORD),
    null, // not
    null, // comparison
    TokenSet.create(PyTokenTypes.OR),
    TokenSet.create(PyTokenTypes.XOR),
    TokenSet.create(PyTokenTypes.AND),
    PyTokenTypes.SHIFT_OPERATIONS,
    PyTokenTypes.ADDITIVE_OPERATIONS,
    PyTokenTypes.MULTIPLICATIVE_OPERATIONS,
  };

  private boolean parseBinary(boolean stopOnIn, boolean isTargetExpression, int level) {
    if (level == LEVELS.length) return parseUnaryExpression(false, isTargetExpression);
    if (level == 2) {
      if (atToken(PyTokenTypes.NOT_KEYWORD)) {
        PsiBuilder.Marker not = myBuilder.mark();
        nextToken();
        if (!parseBinary(stopOnIn, false, 2)) myBuilder.error("expression expected");
        not.done(PyElementTypes.PREFIX_EXPRESSION);
        return true;
      }
      return parseBinary(stopOnIn, isTargetExpression, 3);
    }
    PsiBuilder.Marker expr = myBuilder.mark();
    if (!parseBinary(stopOnIn, isTargetExpression, level + 1)) {
      expr.drop();
      return false;
    }
    while (atBinaryOperator(level, stopOnIn)) {
      if (level == 3 && (atToken(PyTokenTypes.NOT_KEYWORD) || atToken(PyTokenTypes.IS_KEYWORD))) {
        boolean not = atToken(PyTokenTypes.NOT_KEYWORD);
        nextToken();
        if (not) checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
        else if (atToken(PyTokenTypes.NOT_KEYWORD)) nextToken();
      }
      else {
        nextToken();
      }
      if (!parseBinary(stopOnIn, false, level + 1)) myBuilder.error("expression expected");
      expr.done(PyElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  private boolean atBinaryOperator(int level, boolean stopOnIn) {
    IElementType type = myBuilder.getTokenType();
    if (level == 3) {
      if (type == PyTokenTypes.IN_KEYWORD) return !stopOnIn;
      if (type == PyTokenTypes.NOT_KEYWORD) return myBuilder.lookAhead(1) == PyTokenTypes.IN_KEYWORD;
      return PyTokenTypes.COMPARISON_OPERATIONS.contains(type);
    }
    return LEVELS[level].contains(type);
  }

  private boolean parseUnaryExpression(boolean stopsAtStarExpr, boolean isTargetExpression) {
    if (isTargetExpression && !PyTokenTypes.UNARY_OPERATIONS.contains(myBuilder.getTokenType())) {
      return parsePowerExpression(isTargetExpression);
    }
    return parseUnaryExpression(stopsAtStarExpr);
  }

  protected boolean parseUnaryExpression(boolean stopsAtStarExpr) {
    if (PyTokenTypes.UNARY_OPERATIONS.contains(myBuilder.getTokenType())) {
      PsiBuilder.Marker prefix = myBuilder.mark();
      nextToken();
      if (!parseUnaryExpression(stopsAtStarExpr)) myBuilder.error("expression expected");
      prefix.done(PyElementTypes.PREFIX_EXPRESSION);
      return true;
    }
    return parsePowerExpression(false);
  }

  private boolean parsePowerExpression(boolean isTargetExpression) {
    PsiBuilder.Marker expr = myBuilder.mark();
    if (atToken(PyTokenTypes.AWAIT_KEYWORD)) {
      nextToken();
      if (!parsePrimaryExpression(false)) myBuilder.error("expression expected");
      expr.done(PyElementTypes.PREFIX_EXPRESSION);
      expr = expr.precede();
    }
    else if (!parsePrimaryExpression(isTargetExpression)) {
      expr.drop();
      return false;
    }
    if (atToken(PyTokenTypes.EXP)) {
      nextToken();
      if (!parseUnaryExpression(false)) myBuilder.error("expression expected");
      expr.done(PyElementTypes.BINARY_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  public boolean parsePrimaryExpression(boolean isTargetExpression) {
    PsiBuilder.Marker expr = myBuilder.mark();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      nextToken();
      expr.done(isTargetExpression && !atAnyOfTokens(PyTokenTypes.DOT, PyTokenTypes.LPAR, PyTokenTypes.LBRACKET)
                ? PyElementTypes.TARGET_EXPRESSION : getReferenceType());
      expr = expr.precede();
    }
    else if (!parseAtom()) {
      expr.drop();
      return false;
    }
    while (true) {
      if (atToken(PyTokenTypes.DOT)) {
        nextToken();
        checkMatches(PyTokenTypes.IDENTIFIER, "identifier expected");
        expr.done(isTargetExpression && !atAnyOfTokens(PyTokenTypes.DOT, PyTokenTypes.LPAR, PyTokenTypes.LBRACKET)
                  ? PyElementTypes.TARGET_EXPRESSION : getReferenceType());
        expr = expr.precede();
      }
      else if (atToken(PyTokenTypes.LPAR)) {
        parseArgumentList();
        expr.done(PyElementTypes.CALL_EXPRESSION);
        expr = expr.precede();
      }
      else if (atToken(PyTokenTypes.LBRACKET)) {
        nextToken();
        PsiBuilder.Marker item = myBuilder.mark();
        if (atToken(PyTokenTypes.COLON)) {
          parseSliceEnd(expr, item);
        }
        else {
          parseExpressionOptional();
          if (atToken(PyTokenTypes.COLON)) {
            parseSliceEnd(expr, item);
          }
          else {
            item.drop();
            checkMatches(PyTokenTypes.RBRACKET, "']' expected");
            expr.done(PyElementTypes.SUBSCRIPTION_EXPRESSION);
          }
        }
        expr = expr.precede();
      }
      else {
        break;
      }
    }
    expr.drop();
    return true;
  }

  /**
   * Parses an atom that is not a plain name: a literal, a parenthesized expression or tuple, a list, set or dict
   * display, or a comprehension. The node it builds is closed here.
   */
  private boolean parseAtom() {
    IElementType type = myBuilder.getTokenType();
    if (PyTokenTypes.NUMERIC_LITERALS.contains(type)) {
      buildTokenElement(PyElementTypes.NUMERIC_LITERAL_EXPRESSION, myBuilder);
    }
    else if (PyTokenTypes.STRING_NODES.contains(type)) {
      parseStringLiteralExpression();
    }
    else if (type == PyTokenTypes.NONE_KEYWORD) {
      buildTokenElement(PyElementTypes.NONE_LITERAL_EXPRESSION, myBuilder);
    }
    else if (type == PyTokenTypes.TRUE_KEYWORD || type == PyTokenTypes.FALSE_KEYWORD) {
      buildTokenElement(PyElementTypes.BOOL_LITERAL_EXPRESSION, myBuilder);
    }
    else if (type == PyTokenTypes.LPAR) {
      parseParenthesized();
    }
    else if (type == PyTokenTypes.LBRACKET) {
      parseListDisplay();
    }
    else if (type == PyTokenTypes.LBRACE) {
      parseDictOrSetDisplay();
    }
    else if (type == PyTokenTypes.DOT && myBuilder.lookAhead(1) == PyTokenTypes.DOT && myBuilder.lookAhead(2) == PyTokenTypes.DOT) {
      PsiBuilder.Marker ellipsis = myBuilder.mark();
      nextToken();
      nextToken();
      nextToken();
      ellipsis.done(PyElementTypes.NONE_LITERAL_EXPRESSION);
    }
    else {
      return false;
    }
    return true;
  }

  public boolean parseStringLiteralExpression() {
    if (!PyTokenTypes.STRING_NODES.contains(myBuilder.getTokenType())) return false;
    PsiBuilder.Marker string = myBuilder.mark();
    while (PyTokenTypes.STRING_NODES.contains(myBuilder.getTokenType())) nextToken();
    string.done(PyElementTypes.STRING_LITERAL_EXPRESSION);
    return true;
  }

  private void parseParenthesized() {
    PsiBuilder.Marker expr = myBuilder.mark();
    nextToken();
    if (atToken(PyTokenTypes.RPAR)) {
      nextToken();
      expr.done(PyElementTypes.TUPLE_EXPRESSION);
      return;
    }
    if (atToken(PyTokenTypes.YIELD_KEYWORD)) {
      parseYieldOrTupleExpression(false);
    }
    else {
      PsiBuilder.Marker first = myBuilder.mark();
      if (!parseStarOrTestExpression(false, false)) myBuilder.error("expression expected");
      if (atComprehension()) {
        parseComprehension(first, PyTokenTypes.RPAR, PyElementTypes.GENERATOR_EXPRESSION, true);
        checkMatches(PyTokenTypes.RPAR, "')' expected");
        expr.drop();
        return;
      }
      if (atToken(PyTokenTypes.COMMA)) {
        while (atToken(PyTokenTypes.COMMA)) {
          nextToken();
          if (atToken(PyTokenTypes.RPAR)) break;
          if (!parseStarOrTestExpression(false, false)) break;
        }
        first.done(PyElementTypes.TUPLE_EXPRESSION);
      }
      else {
        first.drop();
      }
    }
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    expr.done(PyElementTypes.PARENTHESIZED_EXPRESSION);
  }

  private void parseListDisplay() {
    PsiBuilder.Marker expr = myBuilder.mark();
    nextToken();
    if (!atToken(PyTokenTypes.RBRACKET)) {
      if (!parseStarOrTestExpression(false, false)) myBuilder.error("expression expected");
      if (atComprehension()) {
        parseComprehension(expr, PyTokenTypes.RBRACKET, PyElementTypes.LIST_COMP_EXPRESSION, false);
        return;
      }
      while (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        if (atToken(PyTokenTypes.RBRACKET)) break;
        if (!parseStarOrTestExpression(false, false)) break;
      }
    }
    checkMatches(PyTokenTypes.RBRACKET, "']' expected");
    expr.done(PyElementTypes.LIST_LITERAL_EXPRESSION);
  }

  private void parseDictOrSetDisplay() {
    PsiBuilder.Marker expr = myBuilder.mark();
    nextToken();
    if (atToken(PyTokenTypes.RBRACE)) {
      nextToken();
      expr.done(PyElementTypes.DICT_LITERAL_EXPRESSION);
      return;
    }
    boolean dict = true;
    boolean first = true;
    while (!atToken(PyTokenTypes.RBRACE) && !myBuilder.eof()) {
      PsiBuilder.Marker item = myBuilder.mark();
      if (atToken(PyTokenTypes.EXP)) {
        nextToken();
        parseBinary(false, false, 4);
        item.done(PyElementTypes.DOUBLE_STAR_EXPRESSION);
      }
      else {
        if (!parseStarOrTestExpression(false, false)) {
          item.drop();
          myBuilder.error("expression expected");
          break;
        }
        if (atToken(PyTokenTypes.COLON) && (first || dict)) {
          nextToken();
          if (!parseTestExpression(false, false)) myBuilder.error("expression expected");
          item.done(PyElementTypes.KEY_VALUE_EXPRESSION);
        }
        else {
          dict = false;
          item.drop();
        }
      }
      if (first && atComprehension()) {
        parseComprehension(expr, PyTokenTypes.RBRACE, dict ? PyElementTypes.DICT_COMP_EXPRESSION : PyElementTypes.SET_COMP_EXPRESSION, false);
        return;
      }
      first = false;
      if (!atToken(PyTokenTypes.COMMA)) break;
      nextToken();
    }
    checkMatches(PyTokenTypes.RBRACE, "'}' expected");
    expr.done(dict ? PyElementTypes.DICT_LITERAL_EXPRESSION : PyElementTypes.SET_LITERAL_EXPRESSION);
  }

  private boolean atComprehension() {
    return atToken(PyTokenTypes.FOR_KEYWORD) || atToken(PyTokenTypes.ASYNC_KEYWORD) && myBuilder.lookAhead(1) == PyTokenTypes.FOR_KEYWORD;
  }

  /** From the first "for" to the closing token (a generator leaves the closing parenthesis to its caller). */
  private void parseComprehension(PsiBuilder.Marker expr, IElementType endToken, IElementType type, boolean isGenerator) {
    while (atComprehension()) {
      if (atToken(PyTokenTypes.ASYNC_KEYWORD)) nextToken();
      nextToken();
      parseExpression(true, true);
      parseComprehensionRange(isGenerator);
      while (atToken(PyTokenTypes.IF_KEYWORD)) {
        nextToken();
        if (!parseOldTestExpression(false, false)) myBuilder.error("expression expected");
      }
    }
    if (!isGenerator) checkMatches(endToken, "'" + (endToken == PyTokenTypes.RBRACKET ? "]" : "}") + "' expected");
    expr.done(type);
  }

  protected void parseComprehensionRange(boolean isGenerator) {
    checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
    boolean result = isGenerator ? parseORTestExpression(false, false) : parseTupleExpression(false, false, true);
    if (!result) myBuilder.error("expression expected");
  }

  public void parseArgumentList() {
    assertCurrentToken(PyTokenTypes.LPAR);
    PsiBuilder.Marker arguments = myBuilder.mark();
    nextToken();
    boolean first = true;
    while (!atToken(PyTokenTypes.RPAR) && !myBuilder.eof()) {
      if (!first) {
        if (!checkMatches(PyTokenTypes.COMMA, "',' or ')' expected")) break;
        if (atToken(PyTokenTypes.RPAR)) break;
      }
      PsiBuilder.Marker argument = myBuilder.mark();
      if (atToken(PyTokenTypes.MULT) || atToken(PyTokenTypes.EXP)) {
        nextToken();
        if (!parseSingleExpression(false)) myBuilder.error("expression expected");
        argument.done(PyElementTypes.STAR_ARGUMENT_EXPRESSION);
      }
      else if (atToken(PyTokenTypes.IDENTIFIER) && myBuilder.lookAhead(1) == PyTokenTypes.EQ) {
        nextToken();
        nextToken();
        if (!parseSingleExpression(false)) myBuilder.error("expression expected");
        argument.done(PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION);
      }
      else {
        argument.drop();
        PsiBuilder.Marker expr = myBuilder.mark();
        if (!parseSingleExpression(false)) {
          expr.drop();
          myBuilder.error("expression expected");
          break;
        }
        if (first && atComprehension()) parseComprehension(expr, PyTokenTypes.RPAR, PyElementTypes.GENERATOR_EXPRESSION, true);
        else expr.drop();
      }
      first = false;
    }
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    arguments.done(PyElementTypes.ARGUMENT_LIST);
  }

  /**
   * The rest of a subscription that has a slice: from the optional lower bound of the first item (or its colon) to
   * the closing bracket. Items are separated by commas; each is a SLICE_ITEM, the whole a SLICE_EXPRESSION.
   */
  public void parseSliceEnd(PsiBuilder.Marker exprStart, PsiBuilder.Marker sliceItemStart) {
    PsiBuilder.Marker item = sliceItemStart;
    while (true) {
      if (!atAnyOfTokens(PyTokenTypes.COLON, PyTokenTypes.RBRACKET, PyTokenTypes.COMMA)) parseSingleExpression(false);
      if (atToken(PyTokenTypes.COLON)) {
        nextToken();
        if (!atAnyOfTokens(PyTokenTypes.COLON, PyTokenTypes.RBRACKET, PyTokenTypes.COMMA)) parseSingleExpression(false);
        if (atToken(PyTokenTypes.COLON)) {
          nextToken();
          if (!atAnyOfTokens(PyTokenTypes.RBRACKET, PyTokenTypes.COMMA)) parseSingleExpression(false);
        }
      }
      item.done(PyElementTypes.SLICE_ITEM);
      if (!atToken(PyTokenTypes.COMMA)) break;
      nextToken();
      if (atToken(PyTokenTypes.RBRACKET)) break;
      item = myBuilder.mark();
    }
    checkMatches(PyTokenTypes.RBRACKET, "']' expected");
    exprStart.done(PyElementTypes.SLICE_EXPRESSION);
  }
}
