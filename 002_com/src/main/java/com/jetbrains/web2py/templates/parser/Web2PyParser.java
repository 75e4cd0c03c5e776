/*
 * Builds the tree for a template document. Tokens outside tags are stepped over without creating
 * nodes. Each tag opener starts a WEB2PY_TAG that holds one or more Python statements, which are
 * parsed through the template parsing context until the tag closer is reached. A malformed
 * statement ends the tag early, and the tag keeps its node only if the closer is reached.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyParser implements PsiParser, Web2PyElementTypes, Web2PyTokenTypes {
  @NotNull
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker fileMark = builder.mark();
    Parsing parsing = new Parsing(builder);
    parsing.parseDocument();
    fileMark.done(root);
    return builder.getTreeBuilt();
  }

  /**
   * Holds one builder and one parsing context for a single parse; the context's statement and
   * expression parsers share this builder.
   */
  private static class Parsing {

    private final PsiBuilder myBuilder;
    protected ParsingContext myContext;

    /**
     * Block-header keywords handled generically: keyword, expression, then a required colon.
     */
    private final TokenSet ourKeywords = TokenSet.create(PyTokenTypes.IF_KEYWORD,
      PyTokenTypes.FOR_KEYWORD,
      PyTokenTypes.CLASS_KEYWORD,
      PyTokenTypes.DEF_KEYWORD,
      PyTokenTypes.ELIF_KEYWORD,
      PyTokenTypes.WHILE_KEYWORD,
      PyTokenTypes.EXCEPT_KEYWORD,
      PyTokenTypes.WITH_KEYWORD);

    public Parsing(PsiBuilder builder) {
      myBuilder = builder;
      myContext = new Web2PyParsingContext(myBuilder);
    }

    private void parseDocument() {
      while (!myBuilder.eof()) {
        parseTag();
      }
    }

    private void parseTag() {
      // Example {{if x:}}: the opener is consumed, the if header is parsed, the loop meets the
      // closer, and the marker is completed as WEB2PY_TAG.
      if (token() == WEB2PY_TAG_START) {
        final PsiBuilder.Marker tag = mark();
        advance();
        while (token() != WEB2PY_TAG_END && !myBuilder.eof()) {
          IElementType t = token();
          // A marker taken before each statement allows that statement to be undone when it starts
          // with a bad character.
          final PsiBuilder.Marker check = myBuilder.mark();
          final boolean wrongTag = parseTagContent();

          if (wrongTag) {
            check.drop();
            // After an error the tag still gets a node when the closer is reached at once;
            // otherwise error() consumes one token and the tag marker is dropped.
            if (token() == Web2PyTokenTypes.WEB2PY_TAG_END) {
              advance();
              tag.done(WEB2PY_TAG);
            }
            else {
              error("Closing '}}' expected.");
              tag.drop();
            }
            return;
          }
          else {
            if (t == PyTokenTypes.BAD_CHARACTER) {
              // The statement's tokens are rewound, the error is placed on its first token, and
              // parseDocument resumes after that token, treating the rest as text outside tags.
              check.rollbackTo();
              error("Closing '}}' expected.");
              tag.drop();
              return;
            }
            check.drop();
          }
          //Skip statement breaks and indentation tokens between statements
          while (token() == PyTokenTypes.STATEMENT_BREAK  || token() == PyTokenTypes.INDENT || token() ==  PyTokenTypes.DEDENT || token() == PyTokenTypes.INCONSISTENT_DEDENT)
            advance();
        }
        if (token() == WEB2PY_TAG_END) {
          advance();
          tag.done(WEB2PY_TAG);
        }
        else {
          error("Closing '}}' expected.");
          tag.drop();
        }
      } else {
        // Any token outside a tag, or a stray closer, is consumed here so the document loop always
        // moves forward.
        advance();
      }
    }

    /**
     *
     * @return true if the tag content has errors
     */
    private boolean parseTagContent() {
      // Output form {{=expr}}: the expression after '=' is parsed as a Python expression.
      if (token() == PyTokenTypes.EQ) {
        advance();
        ExpressionParsing parser = myContext.getExpressionParser();
        parser.parseExpression();
      }
      else if (token() == WEB2PY_EXTEND || token() == WEB2PY_INCLUDE) {
        advance();
        if(token() == PyTokenTypes.SINGLE_QUOTED_STRING)
          myContext.getExpressionParser().parseStringLiteralExpression();
      }
      else if(token() == WEB2PY_BLOCK) {
        advance();
        if (token() == PyTokenTypes.IDENTIFIER) {
          advance();
        }
      }
      else if (token() == PyTokenTypes.PASS_KEYWORD || token() == WEB2PY_SUPER || token() ==  WEB2PY_END)  {
        advance();
      }
      else if (token() == PyTokenTypes.ELSE_KEYWORD || token() == PyTokenTypes.TRY_KEYWORD || token() == PyTokenTypes.FINALLY_KEYWORD) {
        advance();
        if (token() == PyTokenTypes.COLON) {
          advance();
        }
        else {
          error("Colon expected");
          return true;
        }
      }
      else if (token() == PyTokenTypes.DEF_KEYWORD) {
        // A fresh scope is pushed before the def and popped after it, so the function is parsed
        // independently of enclosing scopes.
        myContext.pushScope(myContext.emptyParsingScope());
        myContext.getFunctionParser().parseFunctionDeclaration(myBuilder.mark(), false);
        myContext.popScope();
      }
      else if (token() == PyTokenTypes.EXCEPT_KEYWORD) {
        advance();
        if(token() == PyTokenTypes.COLON) {
          // Error - except clause without expression
          advance();
          return true;
        }
        myContext.getExpressionParser().parseExpression();
        if (token() == PyTokenTypes.COLON) {
          advance();
        }
        else {
          error("Colon expected");
          return true;
        }
      }
      else if (ourKeywords.contains(token())) {
        advance();
        myContext.getExpressionParser().parseExpression();
        if (token() == PyTokenTypes.COLON) {
          advance();
        } else {
          error("Colon expected");
          return true;
        }
      }
      else {
        // The cast relies on Web2PyParsingContext returning its Web2PyStatementParsing instance.
        Web2PyStatementParsing statementParser = ((Web2PyStatementParsing)myContext.getStatementParser());
        myContext.pushScope(myContext.emptyParsingScope());
        statementParser.parseStatement();
        myContext.popScope();
        // The flag is reset here because the same statement parser instance is reused for every
        // later statement.
        if (statementParser.isHasError()) {
          statementParser.setHasError(false);
          return true;
        }
      }
      return false;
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
     * The error is attached to the current token, which is then consumed, so each reported error
     * moves the parse forward by one token.
     */
    private void error(@Nullable PsiBuilder.Marker marker, final String s) {
      final PsiBuilder.Marker em = mark();
      em.error(s);
      advance();
      if (marker != null) {
        marker.drop();
      }
    }

    private void error(final String s) {
      error(null, s);
    }
  }
}
