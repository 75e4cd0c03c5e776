/*
 * Builds the PSI tree for Jinja2 templates on top of the Django template parser. The tag registry
 * sends each tag keyword to its tag parser, and the overridden hooks accept the trimming variants
 * of the tag and expression delimiters. Expression parsing is a recursive descent: parseExpression
 * enters parseTuple, then parseSingleExpression, then parseOr, and on down through and, not,
 * comparison, arithmetic, unary, filter/test, member access and call/subscript, ending at literals
 * and identifiers. All methods share the PsiBuilder position. Each grammar level opens a marker
 * and either completes it as a node or drops it, and returns false when an operand fails.
 */
package com.jetbrains.jinja2.parsing;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.jinja2.template.parsing.parser.TagParserRegistry;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTagParser;
import com.jetbrains.jinja2.template.tags.Jinja2FilterTagParser;
import com.jetbrains.jinja2.lexer.Jinja2TokenTypes;

import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.AND;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.ASSIGN;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.COLON;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.COMMA;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.DJANGO_EXPRESSION_END;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.DJANGO_EXPRESSION_START;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.DJANGO_RELATION_OPERATORS;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.DJANGO_TAG_END;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.DJANGO_TAG_START;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.DOT;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.FILTER;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.ID;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.IN;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.NOT;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.OR;
import static com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.SLASH;
import static com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes.IF_TAG;
import static com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes.INCLUDE_EXTENDS_TAG;
import static com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes.MEMBER;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.ADD;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.CLOSING_BRACES;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.EXPRESSION_END_TRIM;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.EXPRESSION_START_TRIM;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.FLOAT_LITERAL;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.FLOORDIV;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.IS;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.LBRACE;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.LBRACKET;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.LPAR;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.MOD;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.MUL;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.OPENING_BRACES;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.POW;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.RBRACE;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.RBRACKET;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.RPAR;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.RPAR_TOKENSET;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.SUB;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.TAG_END_TRIM;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.TAG_START_TRIM;
import static com.jetbrains.jinja2.lexer.Jinja2TokenTypes.TILDE;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.BINOP;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.CONDEXPR;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.CONST;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.DICT;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.FUNCTION_CALL;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.KEYWORD_ARGUMENT;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.SOFT_KEYWORD;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.STAR_ARGUMENT;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.SUBSCRIPTION;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.TEST_NAME;
import static com.jetbrains.jinja2.parsing.Jinja2ElementTypes.UNARY;

/**
 * Parser for Jinja2 templates.
 * Extends DjangoTemplateParsing and replaces the expression grammar and the tag parsers.
 */
public class Jinja2TemplateParsing extends DjangoTemplateParsing {
  /**
   * Maps the tag keyword to its parser. "if" and "extends" use the same expression tag parser
   * class and differ only in the element type they build; the block parser is given the "scoped"
   * string.
   */
  private static final TagParserRegistry JINJA2_TAG_PARSER_REGISTRY =
    new TagParserRegistry()
      .with("if", new Jinja2ExpressionTagParser(IF_TAG))
      .with("for", new Jinja2ForTagParser())
      .with("filter", new Jinja2FilterTagParser())
      .with("include", new Jinja2IncludeTagParser())
      .with("extends", new Jinja2ExpressionTagParser(INCLUDE_EXTENDS_TAG))
      .with("set", new Jinja2SetTagParser())
      .with("macro", new Jinja2MacroTagParser())
      .with("import", new Jinja2ImportTagParser())
      .with("from", new Jinja2FromTagParser())
      .with("call", new Jinja2CallTagParser())
      .with("with", new Jinja2WithTagParser())
      .with("block", new Jinja2BlockTagParser("scoped"));

  /**
   * Handing over the Jinja2 registry makes the base parser dispatch tags to the parsers above
   * rather than its own.
   */
  public Jinja2TemplateParsing(PsiBuilder builder) {
    super(builder, JINJA2_TAG_PARSER_REGISTRY);
  }

  @Override
  protected boolean isTagInjectionStart() {
    // Accepts both the plain start token and the trimming variant, so either one opens a tag.
    return hasTokenType(DJANGO_TAG_START, TAG_START_TRIM);
  }

  @Override
  protected boolean isTagInjectionEnd() {
    return hasTokenType(DJANGO_TAG_END, TAG_END_TRIM);
  }

  @Override
  protected boolean isExpressionInjectionStart() {
    return hasTokenType(DJANGO_EXPRESSION_START, EXPRESSION_START_TRIM);
  }

  @Override
  protected boolean isExpressionInjectionEnd() {
    return hasTokenType(DJANGO_EXPRESSION_END, EXPRESSION_END_TRIM);
  }

  @Override
  public boolean parseFilterArguments() {
    // Arguments are optional. Without a left parenthesis this returns true and consumes nothing;
    // otherwise the result is that of parseArgumentList.
    if (hasTokenType(LPAR) && !parseArgumentList()) return false;
    return true;
  }

  /**
   * Precondition: the current token is LPAR, and the first advance consumes it unchecked. "()"
   * returns true at once. If the closing parenthesis is missing, an error is reported and false is
   * returned with the position on the offending token.
   */
  private boolean parseArgumentList() {
    advance();

    if (hasTokenType(RPAR)) {
      advance();
      return true;
    }

    if (!parseArgument()) {
      return false;
    }
    while (hasTokenType(COMMA)) {
      advance();
      if (!parseArgument()) {
        return false;
      }
    }

    if (!hasTokenType(RPAR)) {
      error("Closing parenthesis expected");
      return false;
    }

    advance();
    return true;
  }

  private boolean parseArgument() {
    // The ID-then-ASSIGN lookahead picks out keyword arguments. Both tokens are consumed before
    // the value, so for x=1 the KEYWORD_ARGUMENT node covers the name, the "=" and the value.
    if (hasTokenTypeSequence(DjangoTemplateTokenTypes.ID, ASSIGN)) {
      Marker kwargMarker = mark();
      advance();
      advance();
      if (!parseSingleExpression()) {
        kwargMarker.drop();
        error("Expression expected");
        return false;
      }
      kwargMarker.done(KEYWORD_ARGUMENT);
      return true;
    }
    else if (hasTokenType(MUL) || hasTokenType(POW)) {
      Marker starArgMarker = mark();
      advance();
      if (!parseSingleExpression()) {
        error("Expression expected");
        starArgMarker.drop();
        return false;
      }
      starArgMarker.done(STAR_ARGUMENT);
      return true;
    }
    // A positional argument gets no wrapper node of its own.
    return parseSingleExpression();
  }

  @Override
  protected boolean parseExpression() {
    // Top-level expressions go through the tuple rule, so "a, b" inside an expression yields a
    // TUPLE node.
    return parseTuple();
  }

  private boolean parseTuple() {
    // Uses no extra stop tokens, never consumes a stop token, and allows conditional expressions.
    return parseTuple(TokenSet.EMPTY, false, true);
  }

  /**
   * These end a tuple whatever the caller passes: the tag and expression end delimiters and the
   * filter token. Because of this an enclosing tag's closing token is never swallowed as an item.
   */
  private static final TokenSet STOP_TOKENS = TokenSet.create(
    DJANGO_TAG_END,
    TAG_END_TRIM,
    DJANGO_EXPRESSION_END,
    DjangoTemplateTokenTypes.FILTER
  );

  /**
   * Parses comma-separated items until a stop token. With condexpr false, items go through
   * parseOr, so a following "if" is left for the caller, as a for-loop filter needs. Example from
   * parseLiteral with "(1, 2)": LPAR is already consumed, 1 is parsed, the comma sets foundComma,
   * 2 is parsed, the loop stops at RPAR, TUPLE is completed (covering 1 through 2, without the
   * parentheses), and RPAR is consumed. A single item without a comma, as in "(a)", drops the
   * marker and leaves just the inner expression.
   */
  public boolean parseTuple(TokenSet stopAtTokens, boolean advanceOverStopToken, boolean condexpr) {
    final Marker tupleStart = mark();
    boolean foundComma = false;
    boolean foundExpression = false;
    TokenSet allStopTokens = TokenSet.orSet(stopAtTokens, STOP_TOKENS);
    while (!hasTokenType(allStopTokens)) {
      boolean result = condexpr ? parseSingleExpression() : parseOr();
      if (!result) {
        error("Expression expected");
        tupleStart.drop();
        return false;
      }
      foundExpression = true;
      if (hasTokenType(COMMA)) {
        advance();
        foundComma = true;
      }
      else if (!condexpr && hasTokenText("if")) {  // It looks like a for(if)-loop
        break;
      }
      else if (!hasTokenType(allStopTokens)) {
        // The top-level call passes no stop tokens, so a stray token ends the tuple silently and
        // is left for the enclosing parser.
        if (stopAtTokens.getTypes().length > 0) { // If the stop token is empty we can't expect anything
          error("Closing parenthesis expected");
        }
        break;
      }
    }

    if (foundComma || (!foundExpression && stopAtTokens.getTypes().length > 0)) { // A comma or empty parentheses make a tuple
      tupleStart.done(Jinja2ElementTypes.TUPLE);
    }
    else {
      tupleStart.drop();
    }

    // Only the caller's own stop tokens are consumed, never the shared STOP_TOKENS. It returns
    // true even after reporting a missing parenthesis; false comes only from an item that failed
    // to parse.
    if (advanceOverStopToken && hasTokenType(stopAtTokens)) {
      advance();
    }
    return true;
  }

  /**
   * Parses "a if b else c". The marker starts before the first operand so CONDEXPR spans all
   * parts, and "if"/"else" are matched by text and wrapped as SOFT_KEYWORD. The else branch is
   * optional, so "a if b" is still a CONDEXPR. Without "if", the marker is dropped and the plain
   * or-expression stands alone.
   */
  public boolean parseSingleExpression() {
    final Marker condExprStart = mark();
    if (!parseOr()) {
      condExprStart.drop();
      return false;
    }

    if (hasTokenText("if")) {
      createTokenElement(SOFT_KEYWORD);
      if (!parseOr()) {
        error("Expression expected");
        condExprStart.drop();
        return false;
      }

      if (hasTokenText("else")) {
        createTokenElement(SOFT_KEYWORD);
        if (!parseOr()) {
          error("Expression expected");
          condExprStart.drop();
          return false;
        }
      }
      condExprStart.done(CONDEXPR);
    }
    else {
      condExprStart.drop();
    }
    return true;
  }

  /**
   * Pattern shared by every binary level: after each right operand the marker is completed as
   * BINOP, and precede() opens a new marker in front of it. The next iteration therefore wraps the
   * finished node, so "a or b or c" becomes BINOP(BINOP(a, b), c). The final drop discards the
   * last unused preceding marker.
   */
  public boolean parseOr() {
    Marker orStart = mark();
    if (!parseAnd()) {
      orStart.drop();
      return false;
    }
    while (hasTokenType(OR)) {
      advance();
      if (!parseAnd()) {
        orStart.drop();
        return false;
      }
      orStart.done(BINOP);
      orStart = orStart.precede();
    }
    orStart.drop();
    return true;
  }

  /**
   * Same shape one level tighter. Operands come from parseNot, so in "a and not b" the right
   * operand is the negation.
   */
  private boolean parseAnd() {
    Marker andStart = mark();
    if (!parseNot()) {
      andStart.drop();
      return false;
    }
    while (hasTokenType(AND)) {
      advance();
      if (!parseNot()) {
        andStart.drop();
        return false;
      }
      andStart.done(BINOP);
      andStart = andStart.precede();
    }
    andStart.drop();
    return true;
  }

  /**
   * Recursion allows "not not a". The operand is parsed at comparison level, so "not a == b" wraps
   * the whole comparison in UNARY.
   */
  private boolean parseNot() {
    if (hasTokenType(NOT)) {
      Marker notStart = mark();
      advance();
      if (!parseNot()) {
        notStart.drop();
        return false;
      }
      notStart.done(UNARY);
      return true;
    }
    else {
      return parseCompare();
    }
  }

  /**
   * Operators come from the Django relation set. "not in" is two tokens, so the extra advance
   * skips NOT before the shared advance consumes IN, and "a not in b" becomes one BINOP.
   */
  private boolean parseCompare() {
    Marker compareStart = mark();
    if (!parseAdd()) {
      compareStart.drop();
      return false;
    }
    while (hasTokenType(DJANGO_RELATION_OPERATORS) || hasTokenTypeSequence(NOT, IN)) {
      if (hasTokenTypeSequence(NOT, IN)) {
        advance();
      }
      advance();
      if (!parseAdd()) {
        compareStart.drop();
        return false;
      }
      compareStart.done(BINOP);
      compareStart = compareStart.precede();
    }
    compareStart.drop();
    return true;
  }

  /**
   * Each arithmetic level calls the next tighter one, so from loosest to tightest the order is +,
   * -, ~, *, /, //, %, **. In "1 + 2 * 3", parseMul completes BINOP(2, 3) before control returns
   * here, which gives BINOP(1, BINOP(2, 3)); likewise "a + b - c" gives BINOP(a, BINOP(b, c)).
   */
  private boolean parseAdd() {
    Marker addStart = mark();
    if (!parseSub()) {
      addStart.drop();
      return false;
    }
    while (hasTokenType(ADD)) {
      advance();
      if (!parseSub()) {
        addStart.drop();
        return false;
      }
      addStart.done(BINOP);
      addStart = addStart.precede();
    }
    addStart.drop();
    return true;
  }

  /**
   * Subtraction nests to the left, so "a - b - c" becomes BINOP(BINOP(a, b), c).
   */
  private boolean parseSub() {
    Marker subStart = mark();
    if (!parseConcat()) {
      subStart.drop();
      return false;
    }
    while (hasTokenType(SUB)) {
      advance();
      if (!parseConcat()) {
        subStart.drop();
        return false;
      }
      subStart.done(BINOP);
      subStart = subStart.precede();
    }
    subStart.drop();
    return true;
  }

  /**
   * TILDE is the string concatenation operator level, sitting between subtraction and
   * multiplication.
   */
  private boolean parseConcat() {
    Marker concatStart = mark();
    if (!parseMul()) {
      concatStart.drop();
      return false;
    }
    while (hasTokenType(TILDE)) {
      advance();
      if (!parseMul()) {
        concatStart.drop();
        return false;
      }
      concatStart.done(BINOP);
      concatStart = concatStart.precede();
    }
    concatStart.drop();
    return true;
  }

  private boolean parseMul() {
    Marker mulStart = mark();
    if (!parseDiv()) {
      mulStart.drop();
      return false;
    }
    while (hasTokenType(MUL)) {
      advance();
      if (!parseDiv()) {
        mulStart.drop();
        return false;
      }
      mulStart.done(BINOP);
      mulStart = mulStart.precede();
    }
    mulStart.drop();
    return true;
  }

  private boolean parseDiv() {
    Marker divStart = mark();
    if (!parseFloorDiv()) {
      divStart.drop();
      return false;
    }
    while (hasTokenType(SLASH)) {
      advance();
      if (!parseFloorDiv()) {
        divStart.drop();
        return false;
      }
      divStart.done(BINOP);
      divStart = divStart.precede();
    }
    divStart.drop();
    return true;
  }

  /**
   * Floor division sits between true division and modulo.
   */
  private boolean parseFloorDiv() {
    Marker divStart = mark();
    if (!parseMod()) {
      divStart.drop();
      return false;
    }
    while (hasTokenType(FLOORDIV)) {
      advance();
      if (!parseMod()) {
        divStart.drop();
        return false;
      }
      divStart.done(BINOP);
      divStart = divStart.precede();
    }
    divStart.drop();
    return true;
  }

  private boolean parseMod() {
    Marker modStart = mark();
    if (!parsePow()) {
      modStart.drop();
      return false;
    }
    while (hasTokenType(MOD)) {
      advance();
      if (!parsePow()) {
        modStart.drop();
        return false;
      }
      modStart.done(BINOP);
      modStart = modStart.precede();
    }
    modStart.drop();
    return true;
  }

  /**
   * Like the other levels, this loop nests to the left, so "2 ** 3 ** 2" becomes BINOP(BINOP(2,
   * 3), 2). Operands are parsed with filters allowed, so filters attach to each operand.
   */
  private boolean parsePow() {
    Marker powStart = mark();
    if (!parseUnary(true)) {
      powStart.drop();
      return false;
    }
    while (hasTokenType(POW)) {
      advance();
      if (!parseUnary(true)) {
        powStart.drop();
        return false;
      }
      powStart.done(BINOP);
      powStart = powStart.precede();
    }
    powStart.drop();
    return true;
  }

  /**
   * A leading + or - recurses with withFilter false, so in "-x|f" the operand is only x and the
   * filter token is not consumed here.
   */
  private boolean parseUnary(boolean withFilter) {
    if (hasTokenType(SUB) || hasTokenType(ADD)) {
      Marker unaryStart = mark();
      advance();
      if (!parseUnary(false)) {
        error("Expression expected");
        unaryStart.drop();
        return false;
      }
      unaryStart.done(Jinja2ElementTypes.UNARY);
      return true;
    }
    return withFilter ? parseWithFilter() : parseWithPostfix();
  }

  /**
   * After a postfix expression, this takes either one or more filter segments, all wrapped in a
   * single FILTERS node (e.g. "x|a|b"), or an "is [not] test" clause that becomes TEST. A test
   * takes a parenthesized argument list, or a bare expression argument unless the next token is
   * else, or, and, or closing braces, so "x is divisibleby 3" puts 3 inside the TEST node.
   */
  private boolean parseWithFilter() {
    Marker filtersMarker = mark();
    if (!parseWithPostfix()) {
      filtersMarker.drop();
      return false;
    }
    if (hasTokenType(FILTER)) {
      while (hasTokenType(FILTER)) {
        advance();
        if (!parseFilterExpression()) {
          error("Filter expression expected");
          filtersMarker.drop();
          return false;
        }
      }
      filtersMarker.done(Jinja2TemplateElementTypes.FILTERS);
    }

    else if (hasTokenType(IS)) {
      advance();
      if (hasTokenType(NOT)) {
        advance();
      }
      // After the optional NOT, the test name must be an ID; otherwise an error is reported and
      // false returned. TEST_NAME covers just that one token.
      if (!hasTokenType(ID)) {
        error("Test name expected");
        filtersMarker.drop();
        return false;
      }

      Marker testNameMarker = mark();
      advance();
      testNameMarker.done(TEST_NAME);

      if (hasTokenType(LPAR)) {
        parseArgumentList();
      }
      else if (!hasTokenText("else") && !hasTokenText("or") && !hasTokenText("and") && !hasTokenType(CLOSING_BRACES)) {
        parseExpression();
      }
      filtersMarker.done(Jinja2ElementTypes.TEST);
    }
    else {
      filtersMarker.drop();
    }
    return true;
  }

  /**
   * Dotted access nests to the left, so "a.b.c" becomes MEMBER(MEMBER(a, b), c). Each segment goes
   * through parsePrimary, so "a.f(1).g" also works.
   */
  private boolean parseWithPostfix() {
    Marker postfixMarker = mark();
    if (!parsePrimary()) {
      postfixMarker.drop();
      return false;
    }
    while (hasTokenType(DOT)) {
      advance();
      if (!parsePrimary()) {
        postfixMarker.drop();
        return false;
      }
      postfixMarker.done(MEMBER);
      postfixMarker = postfixMarker.precede();
    }
    postfixMarker.drop();
    return true;
  }

  /**
   * An identifier or literal is followed by any run of calls and subscripts. Each finished node is
   * preceded, so "f(1)[0]" becomes SUBSCRIPTION(FUNCTION_CALL(f, (1)), [0]). Both helpers start on
   * their opening bracket token.
   */
  private boolean parsePrimary() {
    Marker exprStart = mark();
    boolean result = parseIdOrLiteral();
    if (!result) {
      exprStart.drop();
      return false;
    }
    while (true) {
      if (hasTokenType(LPAR)) {
        if (!parseArgumentList()) {
          exprStart.drop();
          return false;
        }
        exprStart.done(FUNCTION_CALL);
      }
      else if (hasTokenType(LBRACKET)) {
        if (!parseSubscription()) {
          exprStart.drop();
          return false;
        }
        exprStart.done(SUBSCRIPTION);
      }
      else {
        break;
      }
      exprStart = exprStart.precede();
    }

    exprStart.drop();
    return true;
  }

  /**
   * Precondition: the current token is LBRACKET. Each pass starts by advancing over "[" or the
   * comma. An item is an expression or a slice start:stop:step with any part omitted. For "[::2]":
   * both colons skip their expressions, 2 is parsed, RBRACKET breaks, and the final advance
   * consumes it.
   */
  private boolean parseSubscription() {
    while (true) {
      advance();
      if (!hasTokenType(COLON)) {
        if (!parseSingleExpression()) return false;
      }
      if (hasTokenType(RBRACKET)) {
        break;
      }
      else if (hasTokenType(COMMA)) {
        continue;
      }
      else if (!hasTokenType(COLON)) {
        error("Closing bracket, comma or colon expected");
        return false;
      }

      advance();
      if (hasTokenType(RBRACKET)) {
        break;
      }
      else if (hasTokenType(COMMA)) {
        continue;
      }
      if (!hasTokenType(COLON)) {
        if (!parseSingleExpression()) return false;
      }

      if (hasTokenType(RBRACKET)) {
        break;
      }
      else if (hasTokenType(COMMA)) {
        continue;
      }
      else if (!hasTokenType(COLON)) {
        error("Colon expected");
        return false;
      }

      advance();
      if (hasTokenType(RBRACKET)) {
        break;
      }
      else if (hasTokenType(COMMA)) {
        continue;
      }


      if (!parseSingleExpression()) {
        error("Expression expected");
        return false;
      }

      if (hasTokenType(RBRACKET)) {
        break;
      }
      else if (hasTokenType(COMMA)) {
        continue;
      }

      // This error does not return. The loop restarts, and its leading advance skips the
      // unexpected token.
      error("Closing bracket or comma expected");
    }
  
    advance();
    return true;
  }

  @Override
  protected boolean isAtExpression() {
    // Reports every position as an expression start whenever the base parser asks.
    return true;
  }

  @Override
  public boolean isLiteral() {
    // Adds OPENING_BRACES and FLOAT_LITERAL tokens to the base literal set.
    return super.isLiteral() || hasTokenType(OPENING_BRACES) || hasTokenType(FLOAT_LITERAL);
  }

  @Override
  public void parseLiteral() {
    // LPAR is consumed here and parseTuple consumes RPAR, so "(a)" yields a, while "()" yields an
    // empty TUPLE.
    if (hasTokenType(LPAR)) {
      advance();
      parseTuple(RPAR_TOKENSET, true, true);
    }
    else if (hasTokenType(LBRACKET)) {
      parseList();
    } 
    else if (hasTokenType(LBRACE)) {
      parseDict();
    }
    else if (isStringLiteral()) {
      // Adjacent string literal tokens merge into one STRING node.
      final Marker literalStart = mark();
      while (isStringLiteral()) {
        advance();
      }
      literalStart.done(Jinja2TemplateElementTypes.STRING);
    }
    else if (hasTokenType(FLOAT_LITERAL)) {
      createTokenElement(Jinja2TemplateElementTypes.NUMBER);
    }
    else {
      // Every other literal kind is left to the Django parser.
      super.parseLiteral();
    }
  }

  /**
   * Precondition: the current token is LBRACKET. Because the loop rechecks RBRACKET after each
   * comma, "[]" and "[1, 2,]" are both accepted. When the closing bracket is missing, an error is
   * reported, the unexpected token is consumed by the final advance, and LIST is still completed.
   */
  private void parseList() {
    Marker listStart = mark();
    advance();
    
    while (!hasTokenType(RBRACKET)) {
      if (!parseSingleExpression()) {
        error("Expression expected");
        listStart.drop();
        return;
      }
      if (hasTokenType(COMMA)) {
        advance();
      }
      else if (!hasTokenType(RBRACKET)) {
        error("Closing bracket expected");
        break;
      }
    }

    advance();
    listStart.done(Jinja2ElementTypes.LIST);
  }

  /**
   * Each entry must be key, colon, value. A missing colon or value drops the DICT marker entirely,
   * whereas a missing brace still completes DICT after consuming the unexpected token.
   */
  private void parseDict() {
    Marker dictStart = mark();
    advance();

    while (!hasTokenType(RBRACE)) {
      if (!parseSingleExpression()) {
        error("Expression expected");
        dictStart.drop();
        return;
      }

      if (!hasTokenType(COLON)) {
        error("Colon expected");
        dictStart.drop();
        return;
      }
      advance();

      if (!parseSingleExpression()) {
        error("Expression expected");
        dictStart.drop();
        return;
      }

      if (hasTokenType(COMMA)) {
        advance();
      }
      else if (!hasTokenType(RBRACE)) {
        error("Closing bracket expected");
        break;
      }
    }

    advance();
    dictStart.done(DICT);
  }

  @Override
  public boolean parseLogical() {
    // Routes the base parser's logical expressions into the tuple grammar, so commas are accepted
    // there too.
    return parseExpression();
  }

  /**
   * Precondition: the current token is LPAR. Each parameter is a named expression with an optional
   * "= default", wrapped in MACRO_PARAMETER, so "(a, b=1)" gives two parameters and a trailing
   * comma ends cleanly at RPAR. Parsing stops at the first error, and RPAR is consumed only when
   * present.
   */
  void parseSignature() {
    advance(); // accept left parenthesis
    while (!hasTokenType(RPAR)) {
      final Marker p = mark();

      if (!parseNamedExpr()) {
        error("Parameter name expected");
        p.drop();
        break;
      }
      if (hasTokenType(ASSIGN)) {
        advance();
        if (!parseSingleExpression()) {
          error("Default parameter value expected");
          p.drop();
          break;
        }
      }
      p.done(Jinja2ElementTypes.MACRO_PARAMETER);
      if (!hasTokenType(RPAR) && !hasTokenType(COMMA)) {
        error("Comma or closing parenthesis expected");
        break;
      }
      if (hasTokenType(COMMA)) {
        advance();
      }
    }
    if (hasTokenType(RPAR)) {
      advance();
    }
  }

  /**
   * The optional "with context" or "without context" suffix becomes one SOFT_KEYWORD node. If
   * "context" is missing, the error is reported but the node still covers the first word.
   */
  void parseContext() {
    if (hasTokenText("with") || hasTokenText("without")) {
      Marker keyword = mark();
      advance();
      if (!hasTokenText("context")) {
        error("'context' expected");
      }
      else {
        advance();
      }
      keyword.done(SOFT_KEYWORD);
    }
  }

  /**
   * Comma-separated identifiers, each a NAMED_EXPR, with parentheses recursing for nested
   * unpacking such as "a, (b, c)". An unexpected token gets an error, then the loop breaks unless
   * a comma follows, so parsing cannot spin on it.
   */
  @Override
  public void parseNameList() {
    while (true) {
      if (hasTokenType(ID)) {
        PsiBuilder.Marker namedExpression = mark();
        advance();
        namedExpression.done(Jinja2TemplateElementTypes.NAMED_EXPR);
      }
      else if (hasTokenType(LPAR)) {
        advance();
        parseNameList();
        if (hasTokenType(RPAR)) {
          advance();
        }
        else {
          error("Closing parenthesis expected");
        }        
      }
      else {
        error("Identifier expected");
      }
      if (tagEnded() || !hasTokenType(COMMA)) break;
      advance();
    }
  }
  
  /**
   * Matched by exact text in both lowercase and capitalized spellings; these words become CONST
   * rather than name references.
   */
  private static final ImmutableSet<String> CONSTANTS = ImmutableSet.of("true", "True", "false", "False", "none", "None"); 
  @Override
  public boolean parseMemberExpr(IElementType wrapToken, boolean wrapByMemberAnyway) {
    if (!isId()) {
      error("ID expected");
      return false;
    }

    // The text is read before any advance, so it is the identifier just checked. Non-constant
    // identifiers go to the base member parser with the same arguments.
    String tokenText = myPsiBuilder.getTokenText();
    if (CONSTANTS.contains(tokenText)) {
      createTokenElement(CONST);
      return true;
    }

    return super.parseMemberExpr(wrapToken, wrapByMemberAnyway);
  }
}
