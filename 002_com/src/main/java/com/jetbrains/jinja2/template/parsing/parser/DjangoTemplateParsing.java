/*
 * Builds a PSI tree for Django template text from the token stream of a PsiBuilder. Tokens outside
 * {% %} and {{ }} are stepped over one by one, and each tag or expression injection becomes an
 * XML_TAG node. Inside a tag the first token must be a tag name. If the registry holds a parser
 * for that name, that parser takes over with the still-open marker and this object; otherwise a
 * generic loop reads ids, literals, filters, 'as' names and assignments. Member chains and logical
 * operators nest to the left through precede(), and tagEnded() bounds every skip loop so a broken
 * tag stops before the next injection or an in-tag line end.
 */
package com.jetbrains.jinja2.template.parsing.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlElementType;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.python.PyNames;

public class DjangoTemplateParsing extends Parsing implements DjangoTemplateTokenTypes {

  private final TagParserRegistry myTagParserRegistry;

  public DjangoTemplateParsing(PsiBuilder builder, TagParserRegistry tagParserRegistry) {
    super(builder);
    myTagParserRegistry = tagParserRegistry;
  }

  public TagParserRegistry getTagParserRegistry() {
    return myTagParserRegistry;
  }

    /**
     * One HTML_DOCUMENT root spans the whole input, and the loop relies on each parseInjection
     * call moving past at least one token.
     */
    public void parse() {
        PsiBuilder.Marker doc = mark();
        while (!eof()) {
            parseInjection();
        }
        doc.done(XmlElementType.HTML_DOCUMENT);
    }


    /**
     * A closing %} or }} with no opener is reported as an error, while any other token outside an
     * injection is plain text and is simply stepped over.
     */
    public void parseInjection() {
        if (isTagInjectionStart()) {
            parseTagInjection();
        } else if (isExpressionInjectionStart()) {
            parseExpressionInjection();
        } else if (isInjectionEnd()) {
            consumeErrorToken("{{ or {% expected");
        }
        else if (hasTokenType(TokenType.BAD_CHARACTER)) {
          errorToken("Unexpected symbols");
        }
        else {
            advance();
        }
    }

    /**
     * After the name and parameters, leftover tokens are skipped up to tagEnded(), and %} is
     * consumed only if it is what stopped the skip. For "{% if x {{ y }}" the skip stops at {{, no
     * %} is eaten, and the next parseInjection call parses {{ y }} as its own node.
     */
    private void parseTagInjection() {
        PsiBuilder.Marker tag = mark();
        advance();
        parseTagNameParams();
        if (!isTagInjectionEnd()) {
            error("Expected %}");
        }
        while (!tagEnded()) {
          advance();
        }
        if (isTagInjectionEnd()) {
          advance();
        }
      tag.done(Jinja2TemplateElementTypes.XML_TAG);
    }

    /**
     * There is no skip loop here, so when }} is missing, the remaining tokens fall back to
     * parseInjection and are handled as plain text.
     */
    private void parseExpressionInjection() {
        PsiBuilder.Marker tag = mark();
        advance();
        parseMemberLiteral();
        if (isExpressionInjectionEnd()) {
          advance();
        } else {
          error("Expected }}");
        }
      tag.done(Jinja2TemplateElementTypes.XML_TAG);
    }

    private void parseTagNameParams() {
      // The marker opens before the name so that a registered tag parser can complete it as a node
      // covering the name and its arguments; on the generic path it is dropped.
      final PsiBuilder.Marker tagStartMarker = mark();

      if (!hasTokenType(DJANGO_TAG_NAME)) {
        tagStartMarker.drop();
        error("Tag name expected");
        return;
      }

      final String tagName = myPsiBuilder.getTokenText();
      createTokenElement(Jinja2TemplateElementTypes.TAG_NAME);

      // createTokenElement has already moved past the name, so this checks the token after it, and
      // the WHITESPACE_ERROR is flagged but not skipped.
      if (myPsiBuilder.getTokenType() == WHITESPACE_ERROR) {
        myPsiBuilder.error("Whitespace expected before a string");
      }

      // Lookup uses the exact tag text, and the marker is handed over still open, so closing it is
      // left to the tag parser.
      final Jinja2TagParser tagParser = myTagParserRegistry.find(tagName);
      if (tagParser != null) {
        tagParser.parse(myPsiBuilder, tagStartMarker, this);
        return;
      }
      tagStartMarker.drop();

      if (isTagInjectionEnd()) {
        return;
      }
      // Each pass handles one 'and', '=' value, 'as' name, comma or member literal. The loop ends
      // when parseMemberLiteral fails, and that call has already reported "ID or literal
      // expected".
      while (hasTokenType(COMMA) || hasTokenType(AS) || hasTokenType(AND) || hasTokenType(ASSIGN) || isExpressionStart()) {
        if (hasTokenType(AND)) advance();
        // For name=value, the value is one expression, and continue lets a following comma or
        // further pair be read.
        if (hasTokenType(ASSIGN)) {
          advance();
          parseAssignmentValue();
          continue;
        }
        // AS_ID wraps 'as' plus the name. parseNamedExpr accepts only ids, so a string after 'as'
        // is left unconsumed here and is read by the next pass as a literal.
        if (hasTokenType(AS)) {
          final PsiBuilder.Marker marker = myPsiBuilder.mark();
          advance();
          if (isStringLiteral() || isId()) {
            parseNamedExpr();
            marker.done(Jinja2TemplateElementTypes.AS_ID);
            continue;
          }
          error("Id or literal expected");
          marker.drop();
          continue;
        }
        if (hasTokenType(COMMA)) {
          advance();
        }

        if (!parseMemberLiteral()) {
          break;
        }
      }

      // A NOT or IN still current after the loop becomes its own node, and IN is followed by a
      // member expression.
      if (hasTokenType(NOT)) {
        createTokenElement(Jinja2TemplateElementTypes.NOT);
      }
      if (hasTokenType(IN)) {
        createTokenElement(Jinja2TemplateElementTypes.IN);
        if (!parseMemberExpr()) {
        }
      }

      while (!tagEnded()) {
        advance(); // Skip the remaining unparsed tokens of the tag
      }
    }

  public boolean parseAssignmentValue() {
    if (!parseExpression()) {
      error("Value expected");
      return false;
    }
    return true;
  }

  public boolean parseNamedExpr() {
    if (isId()) {
      createTokenElement(Jinja2TemplateElementTypes.NAMED_EXPR);
      return true;
    }
    return false;
  }

  /**
   * Operators group to the left: "a and b or c" gives LOGICAL(LOGICAL(a and b) or c). Each done()
   * is followed by precede(), which opens a fresh marker at the same start, and the last unused
   * one is dropped. A missing right operand is reported, but the node is still built.
   */
  public boolean parseLogical() {
    PsiBuilder.Marker expr = mark();
    if (!parseUnary()) {
      expr.drop();
      return false;
    }

    while (hasTokenType(AND, OR)) {
      advance();
      if (!parseUnary()) {
        error("Expression expected");
      }
      expr.done(Jinja2TemplateElementTypes.LOGICAL);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  /**
   * After 'not', a whole logical expression is read, so "not a and b" becomes NOT(LOGICAL(a and
   * b)) rather than applying 'not' to a alone.
   */
  private boolean parseUnary() {
    if (!isExpressionStart()) {
      error("Expression expected");
      return false;
    }

    if (hasTokenType(NOT)) {
      final PsiBuilder.Marker expr = mark();
      advance();
      boolean result;
      if (isExpressionStart()) {
        result = parseLogical();
      }
      else {
        result = parseMemberLiteral();
      }
      expr.done(Jinja2TemplateElementTypes.NOT);
      return result;
    }
    return parseFactor();
  }

  protected boolean parseFactor() {
    return parseMemberLiteral();
  }

  public boolean parseMemberLiteral() {
    return parseMemberLiteral(true);
  }

  /**
   * The FILTERS marker spans the expression and every |filter after it, and it is dropped when no
   * filter follows.
   */
  public boolean parseMemberLiteral(boolean raiseError) {
    if (!isAtExpression()) {
      if (raiseError) {
        error("ID or literal expected");
      }
      return false;
    }

    final PsiBuilder.Marker filters = mark();

    parseExpression();
    if (parseFilters()) {
      filters.done(Jinja2TemplateElementTypes.FILTERS);
    }
    else {
      filters.drop();
    }
    return true;
  }

  /**
   * Besides a single id or literal, this accepts the form "x in y", where both sides are ids or
   * literals.
   */
  protected boolean parseExpression() {
    if (!parseIdOrLiteral()) {
      return false;
    }
    if (hasTokenType(IN)) {
      advance();
      if (!parseIdOrLiteral()) {
        error("Expression expected after 'in'");
        return false;
      }
    }
    return true;
  }

  protected boolean isAtExpression() {
    return isId() || isLiteral();
  }

  public boolean parseId() {
    if (isId()) {
      parseMemberExpr();
      return true;
    }
    return false;
  }

  public boolean parseIdOrLiteral() {
    if (isId()) {
      parseMemberExpr();
      return true;
    }
    if (isLiteral()) {
      parseLiteral();
      return true;
    }
    return false;
  }

  public boolean parseMemberExpr() {
    return parseMemberExpr(Jinja2TemplateElementTypes.VAR);
  }

  public boolean parseMemberExpr(IElementType elementType) {
    return parseMemberExpr(elementType, false);
  }


  /**
   * Dotted chains nest to the left: "a.b.c" becomes MEMBER(MEMBER(VAR a, b), c). Numeric parts may
   * arrive as INT_LITERAL tokens carrying a dot. For DOT, "0." and then id "name", the "0." ends
   * with a dot, so afterDot stays true and "name" becomes the next MEMBER_NAME. A number starting
   * with "." is added as a NUMBER without a new MEMBER level.
   */
  public boolean parseMemberExpr(IElementType elementType, boolean wrapByMemberAnyway) {
    if (!isId()) {
      error("ID expected");
      return false;
    }
    final PsiBuilder.Marker filters = mark();
    PsiBuilder.Marker expr = mark();

    createTokenElement(elementType);

    boolean memberCreated = false;
    boolean prevWasIntLiteral = false;
    boolean afterDot = false;
    // prevWasIntLiteral keeps the loop running for one more check after a number, even when no DOT
    // or INT_LITERAL follows; that pass then reaches the break.
    while (hasTokenType(DOT) || hasTokenType(INT_LITERAL) || prevWasIntLiteral) {

      if (hasTokenType(DOT)) {
        advance();
        afterDot = true;
      }
      if (afterDot && isId()) {
        if (!checkId()) {
          myPsiBuilder.error("Wrong identifier");
        }
        createTokenElement(Jinja2TemplateElementTypes.MEMBER_NAME);
        expr.done(Jinja2TemplateElementTypes.MEMBER);
        memberCreated = true;
        expr = expr.precede();
        prevWasIntLiteral = false;
        afterDot = false;
        continue;
      }
      if (afterDot && hasTokenType(INT_LITERAL)) {
        final String token = myPsiBuilder.getTokenText();
        if (token != null && token.endsWith(".")) {
          afterDot = true;
        }
        else {
          afterDot = false;
        }
        createTokenElement(Jinja2TemplateElementTypes.NUMBER);
        expr.done(Jinja2TemplateElementTypes.MEMBER);
        memberCreated = true;
        expr = expr.precede();
        prevWasIntLiteral = true;
        continue;
      }
      else if (hasTokenType(INT_LITERAL) && myPsiBuilder.getTokenText().startsWith(".")) {
        createTokenElement(Jinja2TemplateElementTypes.NUMBER);
        continue;
      }

      if (afterDot) {
        error("ID or int literal expected");
      }
      break;
    }

    // With wrapByMemberAnyway set, a bare id such as "x" still gets a MEMBER node, so callers see
    // the same shape whether or not a dot followed.
    if (wrapByMemberAnyway && !memberCreated) {
      expr.done(Jinja2TemplateElementTypes.MEMBER);
    }
    else {
      expr.drop();
    }

    if (parseFilters()) {
      filters.done(Jinja2TemplateElementTypes.FILTERS);
    }
    else {
      filters.drop();
    }
    return true;
  }

  /**
   * Validity is judged by PyNames.isIdentifierString, and the caller only reports a failure; it
   * still builds the MEMBER_NAME node.
   */
  private boolean checkId() {
    String tokenText = myPsiBuilder.getTokenText();
    if (tokenText == null) {
      return false;
    }
    return PyNames.isIdentifierString(tokenText);
  }


  /**
   * In "x|lower|truncate:5" each pipe yields one FILTER node, and the result tells the caller
   * whether to keep or drop its FILTERS marker.
   */
  public boolean parseFilters() {
    boolean hasFilters = false;
    while (hasTokenType(FILTER)) {
      parseFilter();
      hasFilters = true;
    }
    return hasFilters;
  }

  private void parseFilter() {
    if (!hasTokenType(FILTER)) {
      return;
    }
    advance();
    parseFilterExpression();
  }

  public boolean parseFilterExpression() {
    final PsiBuilder.Marker expr = mark();
    if (!isId()) {
      error("Filter name expected");
      expr.drop();
      return false;
    }
    createTokenElement(Jinja2TemplateElementTypes.FILTER_NAME);

    if (!parseFilterArguments()) {
      expr.drop();
      return false;
    }
    expr.done(Jinja2TemplateElementTypes.FILTER);
    return true;
  }

  /**
   * A colon takes exactly one id or literal. Without one, false is returned, and
   * parseFilterExpression then drops the FILTER marker.
   */
  public boolean parseFilterArguments() {
    if (hasTokenType(COLON)) {
      advance();

      if (isLiteral() || isId()) {
        parseIdOrLiteral();
        return true;
      }
      error("Expected filter argument");
      return false;
    }
    return true;
  }

  /**
   * Whitespace missing after a string is reported, and the offending token is skipped.
   */
  public boolean parseStringLiteral() {
    if (isStringLiteral()) {
      createTokenElement(Jinja2TemplateElementTypes.STRING);
      // Report a missing whitespace after the string and skip the offending token
      if (myPsiBuilder.getTokenType() == WHITESPACE_ERROR) {
        myPsiBuilder.error("Whitespace expected");
        advance();
      }
      return true;
    }
    return false;
  }

  public void parseLiteral() {
    if (isStringLiteral()) {
      parseStringLiteral();
    }
    else if (hasTokenType(INT_LITERAL)) {
      createTokenElement(Jinja2TemplateElementTypes.NUMBER);
    }
  }

  /**
   * The comma is matched by its text rather than its token type and is wrapped in a COMMA
   * composite node.
   */
  public boolean parseComma() {
    if (",".equals(myPsiBuilder.getTokenText())) {
      PsiBuilder.Marker deprecatedComma = myPsiBuilder.mark();
      myPsiBuilder.advanceLexer();
      deprecatedComma.done(COMMA);
      return true;
    }
    return false;
  }

  /**
   * A missing 'as' is an error only when isMandatory is set. If 'as' is present but no id follows,
   * the 'as' token stays consumed and no AS_ID node is made.
   */
  public boolean parseAsExpression(boolean isMandatory) {
    if (myPsiBuilder.getTokenType() != AS) {
      if (isMandatory) {
        myPsiBuilder.error("'as' keyword expected");
      }
      return false;
    }
    final PsiBuilder.Marker marker = myPsiBuilder.mark();
    myPsiBuilder.advanceLexer();
    if (!parseNamedExpr()) {
      myPsiBuilder.error("Name expected");
      marker.drop();
      return false;
    }
    else {
      marker.done(Jinja2TemplateElementTypes.AS_ID);
      return true;
    }
  }


  /**
   * NOT counts as an expression start, so callers treat "not x" as the start of a value.
   */
  public boolean isExpressionStart() {
    return hasTokenType(ID, NOT) || isLiteral();
  }

  public boolean isLiteral() {
    return isStringLiteral() || hasTokenType(INT_LITERAL);
  }

  public boolean isIdOrLiteral() {
    return isLiteral() || isId();
  }

  public boolean isId() {
    return hasTokenType(ID);
  }


  public boolean isStringLiteral() {
    return hasTokenType(DOUBLE_QUOTED_STRING_LITERAL, SINGLE_QUOTED_STRING_LITERAL, I18N_STRING_LITERAL);
  }

  private boolean isInjectionEnd() {
    return hasTokenType(DJANGO_EXPRESSION_END, DJANGO_TAG_END);
  }

  protected boolean isTagInjectionStart() {
    return hasTokenType(DJANGO_TAG_START);
  }

  protected boolean isTagInjectionEnd() {
    return hasTokenType(DJANGO_TAG_END);
  }

  protected boolean isExpressionInjectionStart() {
    return hasTokenType(DJANGO_EXPRESSION_START);
  }

  protected boolean isExpressionInjectionEnd() {
    return hasTokenType(DJANGO_EXPRESSION_END);
  }


  /**
   * Reads a comma-separated list of ids. For "a,,b" the second comma gets "Identifier expected"
   * without advancing and is then consumed as a separator, so b is still read.
   */
  public void parseNameList() {
    while (true) {
      if (!hasTokenType(ID)) {
        error("Identifier expected");
      }
      else {
        final PsiBuilder.Marker namedExpression = mark();
        advance();
        namedExpression.done(Jinja2TemplateElementTypes.NAMED_EXPR);
      }
      if (!tagEnded() && hasTokenType(COMMA)) {
        advance();
      }
      else {
        break;
      }
    }
  }

  /**
   * A null token type means the end of input, which also ends a tag.
   */
  public boolean tagEnded() {
    return myPsiBuilder.getTokenType() == null || isTagInjectionEnd() || isTagInjectionStart() || isExpressionInjectionStart() || isLineEnded();
  }

  private boolean isLineEnded() {
    return hasTokenType(DJANGO_LINE_END_INSIDE_TAG);
  }
}
