/*
 * Builds the template tree from the token stream. parseDocument walks the tokens and hands TAL,
 * METAL and i18n attributes to their statement parsers. It wraps Python code tags in CODE_BLOCK
 * nodes and ${...} substitutions in SUBSTITUTION nodes, and skips any other token. TAL attribute
 * values are parsed according to the statement name (define, repeat, content and so on), and the
 * Python parts go to the parsers from ChameleonParsingContext, which share the same PsiBuilder. A
 * new Parsing object is made for each parse call, so no state carries over between files.
 */
package com.jetbrains.pyramid.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ParsingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChameleonParser implements PsiParser, ChameleonElementTypes, ChameleonTokenTypes {
  @NotNull
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    // The root marker is opened before any token is consumed, so every node built below becomes
    // its child, and done(root) closes the file node over the whole stream.
    PsiBuilder.Marker rootMarker = builder.mark();
    new Parsing(builder).parseDocument();
    rootMarker.done(root);
    final ASTNode treeBuilt = builder.getTreeBuilt();
    return treeBuilt;
  }


  private static class Parsing {
    private final PsiBuilder myBuilder;
    protected ParsingContext myContext;


    public Parsing(PsiBuilder builder) {
      myBuilder = builder;
      myContext = new ChameleonParsingContext(myBuilder);
    }

    private void parseDocument() {
      while (!myBuilder.eof()) {
        if (token() == TAL_STATEMENT) {
          parseTalStatement();
        }
        else if (token() == METAL_STATEMENT) {
          parseMetalStatement();
        }
        else if (token() == I18N_STATEMENT) {
          parseI18nStatement();
        }
        else if (token() == PYTHON_TAG_START) {
          PsiBuilder.Marker mark = mark();
          advance();
          if (token() == PYTHON_CODE) {
            advance(); // ignoring for now
          }
          // Each statement is parsed in a fresh empty scope that is popped afterwards. The
          // STATEMENT_BREAK that the indenting lexer inserts is consumed here, and the null check
          // stops the loop at end of input.
          while (token() != PYTHON_TAG_END && token() != null) {
            myContext.pushScope(myContext.emptyParsingScope());
            myContext.getStatementParser().parseStatement();
            myContext.popScope();
            if (token() == PyTokenTypes.STATEMENT_BREAK)
              advance();
          }
        if (token() == PYTHON_TAG_END) {
          advance();
        }
        else {
          // error consumes the current token, so a missing ?> swallows one following token into
          // the code block.
          error("Closing ?> expected");
        }
          mark.done(CODE_BLOCK);
        }
        else if (token() == SUBSTITUTION_EXPR) {
          parseSubstitution();
        }
        else {
          advance();
        }
      }
    }

    /**
     * i18n values are never parsed as Python; only their extent is recorded as an attribute value.
     */
    private void parseI18nStatement() {
      PsiBuilder.Marker mark = mark();
      advance();
      if (token() == TAL_STATEMENT_NAME) {
        advance();
        parseI18nValue();
      }
      mark.done(CHAMELEON_ATTRIBUTE);
    }


    private void parseMetalStatement() {
      PsiBuilder.Marker mark = mark();
      advance();
      if (token() == TAL_STATEMENT_NAME) {
        String statementName = myBuilder.getTokenText();
        advance();
        parseMetalValue(statementName);
      }
      mark.done(CHAMELEON_ATTRIBUTE);
    }


    /**
     * The first advance skips the single token after the statement name before the opening
     * delimiter is looked for. Only extend-macro and use-macro values are parsed as expressions;
     * other values are skipped up to the closing delimiter. That delimiter is not consumed here,
     * so it falls outside the value node and parseDocument skips it later.
     */
    private void parseMetalValue(String statementName) {
      advance();
      if (token() == ATTR_START_DELIM) {
        PsiBuilder.Marker mark = mark();
        advance();
        if (token() == ATTR_END_DELIM || (!statementName.equals("extend-macro") && !statementName.equals("use-macro"))) {
          while (token() != null && token() != ATTR_END_DELIM)
            advance();
        }
        else {
          parseExpression();
        }
        if (token() != ATTR_END_DELIM) {
          error("Closing \" expected.");
        }
        mark.done(CHAMELEON_ATTRIBUTE_VALUE);
      }
    }

    /**
     * The mark is placed on the opening delimiter, and the loop's first advance steps past it. The
     * value node therefore holds the opening delimiter but not the closing one.
     */
    private void parseI18nValue() {
      advance();
      if (token() == ATTR_START_DELIM) {
        PsiBuilder.Marker mark = mark();
        while (token() != null && token() != ATTR_END_DELIM)
          advance();
        if (token() != ATTR_END_DELIM) {
          error("Closing \" expected.");
        }
        mark.done(CHAMELEON_ATTRIBUTE_VALUE);
      }
    }

    private void parseTalStatement() {
      PsiBuilder.Marker mark = mark();
      advance();
      if (token() == TAL_STATEMENT_NAME) {
        String statementName = myBuilder.getTokenText();
        advance();
        parseTalValue(statementName);
      }
      mark.done(CHAMELEON_ATTRIBUTE);
    }

    /**
     * Unlike the METAL and i18n values, this value node consumes the closing delimiter, so it
     * spans both delimiters.
     */
    private void parseTalValue(String statementName) {
      advance();
      if (token() == ATTR_START_DELIM) {
        PsiBuilder.Marker mark = mark();
        advance();
        parseContent(statementName);
        if (token() == ATTR_END_DELIM)
          advance();
        else
          error("Closing \" expected.");
        mark.done(CHAMELEON_ATTRIBUTE_VALUE);
      }
    }

    /**
     * An empty value (closing delimiter straight away) yields an empty node. Names not listed here
     * consume nothing.
     */
    private void parseContent(String name) {
      if (token() == ATTR_END_DELIM) {
        return;
      }
      if ("define".equals(name)) {
        parseDefine();
      }
      else if ("switch".equals(name)) {
        parseSwitch();
      }
      else if ("case".equals(name)) {
        parseCase();
      }
      else if ("omit-tag".equals(name)) {
        parseOmitTag();
      }
      else if ("repeat".equals(name)) {
        parseRepeat();
      }
      else if ("replace".equals(name)) {
        parseReplace();
      }
      else if ("content".equals(name)) {
        parseContent();
      }
      else if ("condition".equals(name)) {
        parseCondition();
      }
      else if ("attributes".equals(name)) {
        parseAttributes();
      }
    }

    /**
     * The first advance skips the attribute name. For "xml:lang x", the parser skips xml, then the
     * colon and lang, and parses x. For "href url; title t", it parses url, then at the semicolon
     * recurses to skip title and parse t.
     */
    private void parseAttributes() {
      advance();
      if (token() == PyTokenTypes.COLON || token() == PyTokenTypes.MINUS) {
        advance();
        advance(); // skip the separator and the token after it
      }

      parseExpression();
      if (token() == PyTokenTypes.SEMICOLON) {
        advance();
        parseAttributes();
      }
    }

    /**
     * Looks one token ahead for a prefix form. For "string:${x}", the word is string, a colon
     * follows, the marker is dropped and parseExpressionString runs. For "python: a", the Python
     * parser runs after the colon. For "a.b", rollbackTo undoes the advance over a so the whole
     * expression is reparsed from its start.
     */
    private void parseExpression() {
      if (token() == ATTR_END_DELIM) {
        return;
      }
      PsiBuilder.Marker marker = mark();
      String tokenText = myBuilder.getTokenText();
      advance();
      if (token() == PyTokenTypes.COLON) {
        marker.drop();
        advance();
        if ("string".equals(tokenText)) {
          parseExpressionString();
        }
        else if ("load".equals(tokenText)) {
          parseExpressionLoad();
        }
        else {
          myContext.getExpressionParser().parseExpression();
        }
      }
      else {
        marker.rollbackTo();
        myContext.getExpressionParser().parseExpression();
      }
    }

    /**
     * load: values are not parsed; their tokens are skipped up to the closing delimiter or end of
     * input.
     */
    private void parseExpressionLoad() {
      while (token() != null && token() != ATTR_END_DELIM)
        advance();
    }

    /**
     * A string: value is parsed as a substitution only when it begins with one; any other text
     * goes to the Python expression parser.
     */
    private void parseExpressionString() {
      if (token() == SUBSTITUTION_EXPR) {
        parseSubstitution();
      }
      else {
        myContext.getExpressionParser().parseExpression();
      }
    }

    /**
     * For "${a}", the SUBSTITUTION_EXPR token is consumed, a is parsed, and the closing brace
     * arrives as Python's RBRACE token. If RBRACE is missing, error consumes one token instead.
     */
    private void parseSubstitution() {
      PsiBuilder.Marker mark = mark();
      advance();
      parseExpression();
      if (token() != PyTokenTypes.RBRACE) {
        error("Closing '}' expected.");
      }
      else {
        advance();
      }
      mark.done(SUBSTITUTION);
    }

    private void parseCondition() {
      parseExpression();
    }

    /**
     * An optional leading structure or text word is skipped before the expression; parseReplace
     * below accepts only structure.
     */
    private void parseContent() {
      String text = myBuilder.getTokenText();
      if ("structure".equals(text) || "text".equals(text))
        advance();

      parseExpression();
    }

    private void parseReplace() {
      String text = myBuilder.getTokenText();
      if ("structure".equals(text))
        advance();
      parseExpression();
    }

    /**
     * For "item items", the primary expression parses the loop name item and parseExpression
     * parses items; one CHAMELEON_REPEAT node spans both.
     */
    private void parseRepeat() {
      PsiBuilder.Marker mark = mark();
      myContext.getExpressionParser().parsePrimaryExpression(true);
      parseExpression();
      mark.done(CHAMELEON_REPEAT);
    }

    private void parseOmitTag() {
      parseExpression();
    }

    private void parseCase() {
      parseExpression();
    }

    private void parseSwitch() {
      parseExpression();
    }

    /**
     * An optional global or local word comes first, then a name and its expression. A semicolon
     * chains definitions by recursion. For "a 1; b 2", the outer CHAMELEON_DEFINE covers the whole
     * text and holds an inner one for "b 2".
     */
    private void parseDefine() {
      PsiBuilder.Marker mark = mark();
      String tokenText = myBuilder.getTokenText();
      if ("global".equals(tokenText) || "local".equals(tokenText))
        advance();
      myContext.getExpressionParser().parsePrimaryExpression(true);
      parseExpression();
      if (token() == PyTokenTypes.SEMICOLON) {
        advance();
        parseDefine();
      }
      mark.done(CHAMELEON_DEFINE);
    }

    private IElementType token() {
      return myBuilder.getTokenType();
    }


    private PsiBuilder.Marker mark() {
      return myBuilder.mark();
    }

    private void advance() {
      myBuilder.advanceLexer();
    }


    /**
     * The error element is closed before advancing, so it is empty and sits before the current
     * token, which is then skipped; at end of input the advance does nothing.
     */
    private void error(@Nullable final PsiBuilder.Marker marker, final String errorString) {
      final PsiBuilder.Marker err = mark();
      err.error(errorString);
      advance();
      if (marker != null) marker.drop();
    }

    private void error(final String errorString) {
      error(null, errorString);
    }
  }
}
