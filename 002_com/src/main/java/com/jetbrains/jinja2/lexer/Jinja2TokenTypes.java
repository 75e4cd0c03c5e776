/*
 * Declares the Jinja2-only token types that the lexer emits alongside the shared Django template
 * tokens, plus token sets grouping the bracket kinds. Each constant is a distinct
 * Jinja2ElementType instance, so parser code compares them by identity.
 */
package com.jetbrains.jinja2.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.Jinja2ElementType;

public interface Jinja2TokenTypes {
    Jinja2ElementType RAW_BLOCK_START = new Jinja2ElementType("RAW_BLOCK_START");
    Jinja2ElementType RAW_BLOCK_END = new Jinja2ElementType("RAW_BLOCK_END");

    /**
     * Separate token types for the trimming forms of the tag and expression delimiters.
     */
    Jinja2ElementType TAG_START_TRIM = new Jinja2ElementType("TAG_START_TRIM");
    Jinja2ElementType TAG_END_TRIM = new Jinja2ElementType("TAG_END_TRIM");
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
     * Jinja2Lexer splits this token into INT_LITERAL, DOT and INT_LITERAL when it directly follows
     * a DOT.
     */
    Jinja2ElementType FLOAT_LITERAL = new Jinja2ElementType("FLOAT_LITERAL");

    /**
     * Bracket tokens grouped by role, so the three kinds can be tested together with one contains
     * check.
     */
    TokenSet OPENING_BRACES = TokenSet.create(new IElementType[]{LPAR, LBRACE, LBRACKET});
    TokenSet CLOSING_BRACES = TokenSet.create(new IElementType[]{RPAR, RBRACE, RBRACKET});
    /**
     * Single-member set holding only RPAR, for calls that take a TokenSet.
     */
    TokenSet RPAR_TOKENSET = TokenSet.create(new IElementType[]{RPAR});
}
