/*
 * Builds the PSI tree for one GQL query from the lexer's tokens by recursive descent. parse opens
 * a file marker, hands the shared PsiBuilder to a GqlParsing instance and closes the marker as
 * GQL_FILE. GqlParsing reads the SELECT, FROM, WHERE, ORDER BY, LIMIT and OFFSET clauses in that
 * fixed order under one QUERY node. Each clause is optional, is entered only on its keyword and
 * gets its own node. Errors are reported in place and parsing goes on, and any tokens left at the
 * end are marked as errors one by one.
 */
package com.jetbrains.appengine.lang.gql.parsing.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.appengine.lang.gql.parsing.GqlTokenTypes;
import com.jetbrains.appengine.lang.gql.psi.GqlElementTypes;
import com.jetbrains.appengine.ui.AppEngineBundle;

import org.jetbrains.annotations.NotNull;

public class GqlParser implements PsiParser, GqlTokenTypes {

    @Override
    @NotNull
    public ASTNode parse(final IElementType root, final PsiBuilder builder) {
        // With an empty comment token set, the builder treats no token as a comment.
        builder.enforceCommentTokens(TokenSet.EMPTY);
        final PsiBuilder.Marker file = builder.mark();
        final GqlParsing parsing = new GqlParsing(builder);
        parsing.parse();
        // This is closed only after GqlParsing has consumed input to the end, so the GQL_FILE root
        // spans the whole text.
        file.done(GqlElementTypes.GQL_FILE);
        return builder.getTreeBuilt();
    }

    public static class GqlParsing extends Parsing {

        public GqlParsing(final PsiBuilder psiBuilder) {
            super(psiBuilder);
        }

        /**
         * The order of calls fixes the clause order. In SELECT * FROM Foo LIMIT 5 WHERE a = 1,
         * parseWhere has already run before LIMIT is reached. WHERE a = 1 is therefore left to
         * consumeErrors, and each of its four tokens becomes an Unexpected token error.
         */
        public void parse() {
            final PsiBuilder.Marker query = mark();
            parseSelect();
            parseFrom();
            parseWhere();
            parseOrderBy();
            parseLimit();
            parseOffset();
            consumeErrors();
            query.done(GqlElementTypes.QUERY);
        }

        /**
         * Wraps each remaining token in its own error element until end of input, so nothing after
         * the last recognised clause is left outside the tree.
         */
        private void consumeErrors() {
            while (!eof()) {
                errorToken("Unexpected token");
            }
        }

        /**
         * After SELECT, only * or an ID is taken as the field list.
         */
        private void parseSelect() {
            if (hasTokenType(SELECT)) {
                PsiBuilder.Marker expr = mark();
                advance();
                if (hasTokenType(STAR, ID)) {
                    if (hasTokenType(ID)) {
                        // Any other ID is still consumed as SELECT_FIELDS. The error is placed
                        // just before it, so the tree keeps the same shape.
                        if (!"__key__".equals(getTokenText())) {
                            error("* or __key__ expected");
                        }
                    }
                    createTokenElement(GqlElementTypes.SELECT_FIELDS);
                } else {
                    // Nothing is consumed here; the next token is left for parseFrom or, failing
                    // that, for consumeErrors.
                    error("* or __key__ expected");
                }
                expr.done(GqlElementTypes.SELECT);
            }
        }

        /**
         * The entity name after FROM becomes a CLASS_NAME node. If it is missing, the error is
         * reported and the FROM node holds only the keyword.
         */
        private void parseFrom() {
            if (hasTokenType(FROM)) {
                PsiBuilder.Marker expr = mark();
                advance();
                if (hasTokenType(ID)) {
                    createTokenElement(GqlElementTypes.CLASS_NAME);
                } else {
                    error("ID expected");
                }
                expr.done(GqlElementTypes.FROM);
            }
        }

        /**
         * After WHERE, the conditions are parsed into the WHERE node. Without WHERE, nothing is
         * consumed and true is returned.
         */
        private boolean parseWhere() {
            if (hasTokenType(WHERE)) {
                PsiBuilder.Marker expr = mark();
                advance();
                if (!parseConditions()) {
                    return false;
                }
                expr.done(GqlElementTypes.WHERE);
                return true;
            }
            return true;
        }

        /**
         * Builds a left-nested AND tree using precede. For a = 1 AND b = 2 AND c = 3, the first
         * AND node covers a = 1 AND b = 2. The marker preceding it then closes over that plus c =
         * 3, giving AND(AND(a = 1, b = 2), c = 3).
         */
        private boolean parseConditions() {
            PsiBuilder.Marker expr = mark();
            if (!parseCondition()) {
                expr.drop();
                return false;
            }
            while (hasTokenType(AND)) {
                advance();
                if (!parseCondition()) {
                    error("Expression expected");
                }
                expr.done(GqlElementTypes.AND);
                expr = expr.precede();
            }
            // The last marker, made by precede or the first one when there was no AND, is never
            // closed, so a single condition gets no AND wrapper.
            expr.drop();
            return true;
        }

        /**
         * Handles a property comparison, a property IN with a list or binding, or ANCESTOR IS; on
         * any other token it consumes nothing. It returns true on every path, errors included.
         */
        private boolean parseCondition() {
            if (hasTokenType(ID)) {
                PsiBuilder.Marker expr = mark();
                createTokenElement(GqlElementTypes.PROPERTY);
                if (hasTokenType(LT, GT, LTE, GTE, EQ, NEQ)) {
                    // The operator token becomes an EQ node only for EQ; LT, GT, LTE, GTE and NEQ
                    // all become NEQ nodes.
                    createTokenElement(hasTokenType(EQ) ? GqlElementTypes.EQ : GqlElementTypes.NEQ);
                    if (hasTokenType(COLON)) {
                        parseBinding();
                    } else {
                        // Passing true lets the right side be an object literal such as Foo(1, 2).
                        parseLiteral(true);
                    }
                    expr.done(GqlElementTypes.COMPARE);
                } else if (hasTokenType(IN)) {
                    // The IN keyword itself is wrapped as an EQ node; the value after it is a
                    // binding or a parenthesised list.
                    createTokenElement(GqlElementTypes.EQ);
                    if (hasTokenType(COLON)) {
                        parseBinding();
                    } else {
                        parseList();
                    }
                    expr.done(GqlElementTypes.IN);
                } else {
                    // The marker is dropped, but the PROPERTY node already made stays in the
                    // parent, and the current token is left unconsumed.
                    error(AppEngineBundle.message("parser-error.operation-expected"));
                    expr.drop();
                }
            } else if (hasTokenType(ANCESTOR)) {
                PsiBuilder.Marker expr = mark();
                advance();
                if (hasTokenType(IS)) {
                    advance();
                } else {
                    error("IS expected");
                }
                if (hasTokenType(COLON)) {
                    parseBinding();
                } else if (hasTokenType(ID)) {
                    // This is checked before createTokenElement, which advances past the token.
                    // KEY in any letter case is then followed by a parenthesised list, while any
                    // other ID stands alone.
                    boolean key = "KEY".equalsIgnoreCase(getTokenText());
                    createTokenElement(GqlElementTypes.PROPERTY);
                    if (key) parseList();
                } else {
                    error("ID or key expected");
                }
                expr.done(GqlElementTypes.ANCESTOR);
            }
            return true;
        }

        /**
         * Wraps one literal token in its typed node and returns true. On any other token it
         * reports Literal expected, consumes nothing and returns false.
         */
        private boolean parseLiteral(boolean acceptObjectLiteral) {
            if (hasTokenType(INT_LITERAL)) {
                createTokenElement(GqlElementTypes.INT_LITERAL);
            } else if (hasTokenType(FLOAT_LITERAL)) {
                createTokenElement(GqlElementTypes.FLOAT_LITERAL);
            } else if (hasTokenType(STRING_LITERAL)) {
                createTokenElement(GqlElementTypes.STRING_LITERAL);
            } else if (hasTokenType(TRUE, FALSE)) {
                createTokenElement(GqlElementTypes.BOOLEAN_LITERAL);
            } else if (hasTokenType(NULL)) {
                createTokenElement(GqlElementTypes.NULL_LITERAL);
            } else if (hasTokenType(ID) && acceptObjectLiteral) {
                parseObjectLiteral();
            } else {
                error("Literal expected");
                return false;
            }
            return true;
        }

        /**
         * The ID becomes the OBJECT_LITERAL_TYPE node, and it and the list after it sit inside one
         * OBJECT_LITERAL node.
         */
        private void parseObjectLiteral() {
            PsiBuilder.Marker expr = mark();
            createTokenElement(GqlElementTypes.OBJECT_LITERAL_TYPE);
            parseList();
            expr.done(GqlElementTypes.OBJECT_LITERAL);
        }

        /**
         * Parses a parenthesised, comma-separated list whose elements are bindings or non-object
         * literals. It makes no node of its own, so the elements land in the caller's node.
         */
        private void parseList() {
            if (hasTokenType(LPAREN)) {
                advance();
            } else {
                // A missing ( is reported, but the elements are still parsed.
                error("( expected");
            }

            // On a failed element, this returns at once without looking for ). For a IN (), the )
            // fails as a literal and stays unconsumed; consumeErrors later turns it into an
            // Unexpected token error.
            if (!parseListElement()) return;
            while (hasTokenType(COMMA)) {
                advance();
                if (!parseListElement()) return;
            }

            if (hasTokenType(RPAREN)) {
                advance();
            } else {
                error(") expected");
            }
        }

        /**
         * A leading colon means a binding, which always counts as success; anything else must be a
         * literal.
         */
        private boolean parseListElement() {
            if (hasTokenType(COLON)) {
                parseBinding();
                return true;
            } else {
                return parseLiteral(false);
            }
        }

        /**
         * A missing BY is reported, but the comma-separated property list is still read.
         */
        private void parseOrderBy() {
            if (hasTokenType(ORDER)) {
                PsiBuilder.Marker expr = mark();
                advance();
                if (hasTokenType(BY)) {
                    advance();
                } else {
                    error("BY expected");
                }

                parseOrderProperty();

                while (hasTokenType(COMMA)) {
                    advance();
                    parseOrderProperty();
                }

                expr.done(GqlElementTypes.ORDER);
            }
        }

        /**
         * Does nothing, not even report an error, unless the current token is an ID.
         */
        private void parseOrderProperty() {
            if (hasTokenType(ID)) {
                PsiBuilder.Marker expr = mark();
                // The ID is consumed bare; the PROPERTY node wraps it together with the optional
                // ASC or DESC node.
                advance();
                if (hasTokenType(ASC)) {
                    createTokenElement(GqlElementTypes.ASC);
                } else if (hasTokenType(DESC)) {
                    createTokenElement(GqlElementTypes.DESC);
                }
                expr.done(GqlElementTypes.PROPERTY);
            }
        }

        /**
         * Every caller calls this only on a COLON token, which it steps over. The BINDING node
         * then covers the colon and a following INT_LITERAL or PARAM_NAME, as in :1 or :name.
         */
        private void parseBinding() {
            PsiBuilder.Marker expr = mark();
            advance();
            if (hasTokenType(INT_LITERAL)) {
                createTokenElement(GqlElementTypes.INT_LITERAL);
            } else if (hasTokenType(ID)) {
                createTokenElement(GqlElementTypes.PARAM_NAME);
            } else {
                error("int or name expected");
            }
            expr.done(GqlElementTypes.BINDING);
        }

        /**
         * Takes one int and, after a comma, optionally a second. LIMIT 10, 20 gives a LIMIT node
         * with two INT_LITERAL children.
         */
        private void parseLimit() {
            if (hasTokenType(LIMIT)) {
                PsiBuilder.Marker expr = mark();
                advance();
                if (hasTokenType(INT_LITERAL)) {
                    createTokenElement(GqlElementTypes.INT_LITERAL);
                } else {
                    error("int expected");
                }
                if (hasTokenType(COMMA)) {
                    advance();
                    if (hasTokenType(INT_LITERAL)) {
                        createTokenElement(GqlElementTypes.INT_LITERAL);
                    } else {
                        error("int expected");
                    }
                }
                expr.done(GqlElementTypes.LIMIT);
            }
        }

        /**
         * Takes a single int; a comma after it is not accepted here and is left for consumeErrors.
         */
        private void parseOffset() {
            if (hasTokenType(OFFSET)) {
                PsiBuilder.Marker expr = mark();
                advance();
                if (hasTokenType(INT_LITERAL)) {
                    createTokenElement(GqlElementTypes.INT_LITERAL);
                } else {
                    error("int expected");
                }
                expr.done(GqlElementTypes.OFFSET);
            }
        }
    }
}
