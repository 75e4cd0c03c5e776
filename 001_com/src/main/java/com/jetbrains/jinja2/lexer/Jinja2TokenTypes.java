/*
 * Declares the Jinja2-specific token types that are emitted alongside the shared Django template
 * ones, plus token sets that group the bracket tokens. Tokens are told apart by instance identity,
 * as the lexer's == comparisons show.
 */
package com.jetbrains.jinja2.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.Jinja2ElementType;

public interface Jinja2TokenTypes {
    /**
     * Trim and preserve forms of the tag delimiters get separate types, while expressions here
     * have only trim forms.
     */
    Jinja2ElementType TAG_START_TRIM = new Jinja2ElementType("TAG_START_TRIM");
    Jinja2ElementType TAG_END_TRIM = new Jinja2ElementType("TAG_END_TRIM");
    Jinja2ElementType TAG_START_PRESERVE = new Jinja2ElementType("TAG_START_PRESERVE");
    Jinja2ElementType TAG_END_PRESERVE = new Jinja2ElementType("TAG_END_PRESERVE");
    Jinja2ElementType EXPRESSION_START_TRIM = new Jinja2ElementType("EXPRESSION_START_TRIM");
    Jinja2ElementType EXPRESSION_END_TRIM = new Jinja2ElementType("EXPRESSION_END_TRIM");
    Jinja2ElementType LPAR = new Jinja2ElementType("LPAR");
    Jinja2ElementType RPAR = new Jinja2ElementType("RPAR");
    Jinja2ElementType LBRACKET = new Jinja2ElementType("LBRACKET");
    Jinja2ElementType RBRACKET = new Jinja2ElementType("RBRACKET");
    Jinja2ElementType LBRACE = new Jinja2ElementType("LBRACE");
    Jinja2ElementType RBRACE = new Jinja2ElementType("RBRACE");
    Jinja2ElementType ADD = new Jinja2ElementType("ADD");
    Jinja2ElementType SUB = new Jinja2ElementType("SUB");
    Jinja2ElementType TILDE = new Jinja2ElementType("TILDE");
    Jinja2ElementType MUL = new Jinja2ElementType("MUL");
    Jinja2ElementType FLOORDIV = new Jinja2ElementType("FLOORDIV");
    Jinja2ElementType MOD = new Jinja2ElementType("MOD");
    Jinja2ElementType POW = new Jinja2ElementType("POW");
    Jinja2ElementType IS = new Jinja2ElementType("IS");
    /**
     * This is a separate instance from DjangoTemplateTokenTypes.DOT, which is the one Jinja2Lexer
     * checks and emits when splitting floats.
     */
    Jinja2ElementType DOT = new Jinja2ElementType(".");
    Jinja2ElementType INT_LITERAL = new Jinja2ElementType("INT_LITERAL");
    /**
     * Jinja2Lexer replaces this token with integer, dot, integer when it directly follows a dot.
     */
    Jinja2ElementType FLOAT_LITERAL = new Jinja2ElementType("FLOAT_LITERAL");
    /**
     * The opener and closer sets each hold the paren, brace and bracket kinds.
     */
    TokenSet OPENING_BRACES = TokenSet.create(LPAR, LBRACE, LBRACKET);
    TokenSet CLOSING_BRACES = TokenSet.create(RPAR, RBRACE, RBRACKET);
    /**
     * A single-token set for calls that expect a TokenSet.
     */
    TokenSet RPAR_TOKENSET = TokenSet.create(RPAR);
}
