/*
 * Element type constants produced by the template lexer and used by the parser and highlighter.
 * Extending XmlTokenType puts the XML token constants in scope here too. TEMPLATE_CHARACTERS marks
 * the data-language text between template constructs, which the editor highlighter gives its own
 * layer. The token sets at the end group these types as whitespace, comments, block comments,
 * string literals and relational operators.
 */
package com.jetbrains.jinja2.template.parsing;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.OuterLanguageElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.DjangoElementType;
import com.jetbrains.jinja2.template.psi.DjangoOuterElementType;

public interface DjangoTemplateTokenTypes extends XmlTokenType {
    /**
     * Outer-language text, such as HTML around template tags; the editor highlighter registers its
     * data-language layer for this type.
     */
    IElementType TEMPLATE_CHARACTERS = new DjangoOuterElementType("TEMPLATE_CHARACTERS");
    IElementType DJANGO_COMMENT = new DjangoElementType("DJANGO_COMMENTS");
    IElementType DJANGO_TAG_START = new DjangoElementType("TAG_START");
    IElementType DJANGO_TAG_END = new DjangoElementType("TAG_END");
    IElementType DJANGO_EXPRESSION_START = new DjangoElementType("EXPR_START");
    IElementType DJANGO_EXPRESSION_END = new DjangoElementType("EXPR_END");
    IElementType DJANGO_COMMENT_START = new DjangoElementType("COMMENT_START");
    IElementType DJANGO_COMMENT_END = new DjangoElementType("COMMENT_END");
    /**
     * Lexer types for comment delimiters that have no partner, and for block comments and verbatim
     * blocks that are never closed.
     */
    IElementType DJANGO_COMMENT_START_WITHOUT_END = new DjangoElementType("COMMENT_START_WITHOUT_END");
    IElementType DJANGO_COMMENT_END_WITHOUT_START = new DjangoElementType("COMMENT_END_WITHOUT_START");
    IElementType DJANGO_UNCLOSED_BLOCK_COMMENT = new DjangoElementType("DJANGO_UNCLOSED_BLOCK_COMMENT");
    IElementType DJANGO_BLOCK_COMMENT_END = new DjangoElementType("BLOCK_COMMENT_END");
    IElementType DJANGO_UNCLOSED_VERBATIM = new DjangoElementType("DJANGO_UNCLOSED_VERBATIM");
    /**
     * Word operators use the keyword itself as the debug name, from "and" through "by".
     */
    IElementType AND = new DjangoElementType("and");
    IElementType OR = new DjangoElementType("or");
    IElementType NOT = new DjangoElementType("not");
    IElementType IN = new DjangoElementType("in");
    IElementType IS = new DjangoElementType("is");
    IElementType AS = new DjangoElementType("as");
    IElementType BY = new DjangoElementType("by");
    /**
     * Name token that follows a tag start, which the highlighter colors as a tag name.
     */
    IElementType DJANGO_TAG_NAME = new DjangoElementType("DJANGO_TAG_NAME");
    IElementType ID = new DjangoElementType("ID");
    /**
     * Punctuation types are named by their text; the single "=" (ASSIGN) and the double "=="
     * (EQUAL) are separate types.
     */
    IElementType DOT = new DjangoElementType(".");
    IElementType COMMA = new DjangoElementType(",");
    IElementType SYMBOL = new DjangoElementType("SYMBOL");
    IElementType ASSIGN = new DjangoElementType("=");
    IElementType EQUAL = new DjangoElementType("==");
    IElementType NOT_EQUAL = new DjangoElementType("!=");
    IElementType GREATER = new DjangoElementType(">");
    IElementType LESS = new DjangoElementType("<");
    IElementType GREATER_OR_EQUAL = new DjangoElementType(">=");
    IElementType LESS_OR_EQUAL = new DjangoElementType("<=");
    IElementType SLASH = new DjangoElementType("/");
    IElementType FILTER = new DjangoElementType("|");
    IElementType COLON = new DjangoElementType(":");
    IElementType DOUBLE_QUOTED_STRING_LITERAL = new DjangoElementType("DOUBLE_QUOTED_STRING_LITERAL");
    IElementType SINGLE_QUOTED_STRING_LITERAL = new DjangoElementType("SINGLE_QUOTED_STRING_LITERAL");
    /**
     * String literal type kept apart from the plain quoted forms and left out of STRING_LITERALS.
     */
    IElementType I18N_STRING_LITERAL = new DjangoElementType("I18N_STRING_LITERAL");
    IElementType INT_LITERAL = new DjangoElementType("INT_LITERAL");
    /**
     * Aliases the platform's generic whitespace type rather than defining a template-specific one.
     */
    IElementType WHITESPACE = TokenType.WHITE_SPACE;
    TokenSet WHITESPACES = TokenSet.create(new IElementType[]{WHITESPACE});
    /**
     * Holds the comment bodies together with the start and end delimiters; the unmatched-delimiter
     * types are not included.
     */
    TokenSet COMMENT_TOKENS = TokenSet.create(new IElementType[]{DJANGO_COMMENT, DJANGO_COMMENT_START, DJANGO_COMMENT_END, DJANGO_UNCLOSED_BLOCK_COMMENT});
    /**
     * Only the comment body types, without delimiters.
     */
    TokenSet BLOCK_COMMENT_TOKENS = TokenSet.create(new IElementType[]{DJANGO_COMMENT, DJANGO_UNCLOSED_BLOCK_COMMENT});
    TokenSet STRING_LITERALS = TokenSet.create(new IElementType[]{DOUBLE_QUOTED_STRING_LITERAL, SINGLE_QUOTED_STRING_LITERAL});
    /**
     * The set includes IN, so "in" is grouped with the comparison operators.
     */
    TokenSet DJANGO_RELATION_OPERATORS = TokenSet.create(new IElementType[]{EQUAL, NOT_EQUAL, GREATER, LESS, GREATER_OR_EQUAL, LESS_OR_EQUAL, IN});
    /**
     * Built with the plain platform OuterLanguageElementType and the template language, unlike
     * TEMPLATE_CHARACTERS, which uses DjangoOuterElementType.
     */
    IElementType DJANGO_INJECTION_IN_HTML = new OuterLanguageElementType("DJANGO_INJECTION_IN_HTML", DjangoTemplateLanguage.INSTANCE);
    /**
     * Line breaks inside a tag get their own type, apart from WHITESPACE.
     */
    IElementType DJANGO_LINE_END_INSIDE_TAG = new DjangoElementType("DJANGO_LINE_END_INSIDE_TAG");
    IElementType WHITESPACE_ERROR = new DjangoElementType("WHITESPACE_ERROR");
}
