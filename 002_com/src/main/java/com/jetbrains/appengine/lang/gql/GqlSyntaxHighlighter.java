/*
 * Maps the tokens of the GQL lexer to editor colour keys, putting each token type in at most one
 * of four groups: keywords, numbers, strings and operators. Each key falls back to a default
 * platform colour. The nested factory returns a new highlighter on each request, and each
 * highlighter lexes with a fresh GqlLexer, the same lexer class the parser definition uses.
 */
package com.jetbrains.appengine.lang.gql;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.appengine.lang.gql.parsing.GqlTokenTypes;
import com.jetbrains.appengine.lang.gql.parsing.lexer.GqlLexer;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Colours GQL keywords, literals and operators.
 */
public class GqlSyntaxHighlighter extends SyntaxHighlighterBase implements GqlTokenTypes {
  /**
   * The keys carry a GQL. prefix so a colour scheme can set them apart from other languages; when
   * a scheme sets nothing, each key takes the default colour named beside it.
   */
  public static final TextAttributesKey KEYWORD = createTextAttributesKey("GQL.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey NUMBER = createTextAttributesKey("GQL.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey STRING = createTextAttributesKey("GQL.STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey OPERATION = createTextAttributesKey("GQL.OPERATION", DefaultLanguageHighlighterColors.OPERATION_SIGN);

  /**
   * TRUE, FALSE and NULL are coloured as keywords, not as literals.
   */
  private static final TokenSet KEYWORDS = TokenSet.create(SELECT, FROM, WHERE, AND, ORDER, BY, ASC, DESC, LIMIT, OFFSET,
                                                           ANCESTOR, IS, IN, TRUE, FALSE, NULL);
  /**
   * STAR and COLON count as operators, so the * of SELECT * and the colon of a binding such as :1
   * get the operator colour; parentheses and commas are in no group.
   */
  private static final TokenSet OPERATIONS = TokenSet.create(LT, GT, LTE, GTE, EQ, NEQ, STAR, COLON);

  @Override
  public Lexer getHighlightingLexer() {
    return new GqlLexer();
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // The checks run in order and the first hit wins; the groups share no type, so the order only
    // matters if a type is later added to two of them.
    if (KEYWORDS.contains(tokenType)) return pack(KEYWORD);
    if (tokenType == INT_LITERAL || tokenType == FLOAT_LITERAL) return pack(NUMBER);
    if (tokenType == STRING_LITERAL) return pack(STRING);
    if (OPERATIONS.contains(tokenType)) return pack(OPERATION);
    // Identifiers, parentheses, commas, whitespace and bad characters fall through to an empty
    // array and keep the plain text colour.
    return new TextAttributesKey[0];
  }

  public static class Factory extends SyntaxHighlighterFactory {
    @Override
    public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
      return new GqlSyntaxHighlighter();
    }
  }
}
