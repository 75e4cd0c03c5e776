/*
 * Runs template text through the highlighting lexer the host chooses for a file name and renders
 * each token with its first colour key. The cases cover Django tags, expressions, comments,
 * comment blocks and verbatim, plus Jinja2 trim delimiters, number literals and raw blocks. The
 * tokens helper resolves the language through the file type registered for the name, then the
 * syntax highlighter registered for that language, and drives that highlighter's lexer from start
 * to end. The last test instead iterates the editor highlighter made for a file, which shows the
 * HTML part as uncoloured TEXT tokens and the template part as its own tokens.
 */
package com.jetbrains.jinja2.template;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The template languages' lexers and colours, reached as the host reaches them: the file type registered for a
 * file name, its language, and the syntax highlighter registered for that language; and the editor highlighter
 * registered for the file type.
 */
class TemplateLexingTest {
  /**
   * "type 'text'" per token (white space left out), with "=KEY" where the token is coloured.
   */
  private static List<String> tokens(String fileName, String text) {
    // Called for its effect before the file type registry is read; the result is unused.
    HostFixture.project();
    // The language comes from the file type registered for the name, so .djhtml and .jinja2 names
    // reach different lexers.
    Language language = ((LanguageFileType)FileTypeManager.getInstance().getFileTypeByFileName(fileName)).getLanguage();
    // The virtual file is null, so the lookup uses only the language and the project.
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, HostFixture.project(), null);
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text);
    List<String> result = new ArrayList<>();
    // The lexer marks its end with a null token type, and each pass advances by one token.
    for (; lexer.getTokenType() != null; lexer.advance()) {
      // White space is recognised by the token type's string form, not by a constant.
      if (lexer.getTokenType().toString().equals("WHITE_SPACE")) continue;
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      // Only the first colour key is recorded. A token without a key gets no "=" suffix, as with
      // "== '=='".
      result.add(lexer.getTokenType() + " '" + lexer.getTokenText() + "'" + (keys.length == 0 ? "" : "=" + keys[0].getExternalName()));
    }
    return result;
  }

  @Test
  void djangoTagsExpressionsAndComments() {
    // In b.0.c the Django lexer takes "0." as one INT_LITERAL, absorbing the dot that follows the
    // digit. An unterminated "{# open" gives COMMENT_START_WITHOUT_END, and the remaining text
    // falls back to TEMPLATE_CHARACTERS.
    assertEquals(List.of("TEMPLATE_CHARACTERS '<p>'",
                         "TAG_START '{%'=DJANGO_TAG_START_END", "DJANGO_TAG_NAME 'if'=DJANGO_TAG_NAME",
                         "not 'not'=DJANGO_KEYWORD", "ID 'a'=DJANGO_ID", "== '=='",
                         "SINGLE_QUOTED_STRING_LITERAL ''x''=DJANGO_STRING_LITERAL", "TAG_END '%}'=DJANGO_TAG_START_END",
                         "EXPR_START '{{'", "ID 'b'=DJANGO_ID", ". '.'", "INT_LITERAL '0.'=DJANGO_NUMBER", "ID 'c'=DJANGO_ID",
                         "| '|'", "ID 'f'=DJANGO_ID", "EXPR_END '}}'",
                         "COMMENT_START '{#'=DJANGO_COMMENT", "DJANGO_COMMENTS ' n '=DJANGO_COMMENT", "COMMENT_END '#}'=DJANGO_COMMENT",
                         "COMMENT_START_WITHOUT_END '{#'=DJANGO_COMMENT", "TEMPLATE_CHARACTERS ' open\n'"),
                 tokens("t.djhtml", "<p>{% if not a == 'x' %}{{ b.0.c|f }}{# n #}{# open\n"));
  }

  @Test
  void djangoBlockCommentsAndVerbatim() {
    // A whole comment…endcomment block, with the {{ a }} inside it, is one DJANGO_COMMENTS token.
    // Inside verbatim, {% if %} is plain template characters. A comment tag never closed runs to
    // the end of the text as a single token.
    assertEquals(List.of("DJANGO_COMMENTS '{% comment x %}{{ a }}{% endcomment %}'=DJANGO_COMMENT",
                         "TAG_START '{%'=DJANGO_TAG_START_END", "DJANGO_TAG_NAME 'verbatim'=DJANGO_TAG_NAME",
                         "TAG_END '%}'=DJANGO_TAG_START_END", "TEMPLATE_CHARACTERS '{% if %}'",
                         "TAG_START '{%'=DJANGO_TAG_START_END", "DJANGO_TAG_NAME 'endverbatim'=DJANGO_TAG_NAME",
                         "TAG_END '%}'=DJANGO_TAG_START_END", "DJANGO_UNCLOSED_BLOCK_COMMENT '{% comment %}rest'=DJANGO_COMMENT"),
                 tokens("t.djhtml", "{% comment x %}{{ a }}{% endcomment %}{% verbatim %}{% if %}{% endverbatim %}{% comment %}rest"));
    // When verbatim is never closed, all text after its opener becomes one uncoloured
    // DJANGO_UNCLOSED_VERBATIM token.
    assertEquals(List.of("TAG_START '{%'=DJANGO_TAG_START_END", "DJANGO_TAG_NAME 'verbatim'=DJANGO_TAG_NAME",
                         "TAG_END '%}'=DJANGO_TAG_START_END", "DJANGO_UNCLOSED_VERBATIM '{{ x }}'"),
                 tokens("t.djhtml", "{% verbatim %}{{ x }}"));
  }

  @Test
  void jinja2TrimDelimitersNumbersAndRaw() {
    // Here a.0.1 lexes as separate INT_LITERAL 0, '.', INT_LITERAL 1, unlike the Django "0." case.
    // The trim delimiters carry no colour. The raw block, tags included, passes through as
    // template characters.
    assertEquals(List.of("TAG_START_TRIM '{%-'", "DJANGO_TAG_NAME 'set'=DJANGO_TAG_NAME", "ID 'x'=DJANGO_ID", "= '='",
                         "ID 'a'=DJANGO_ID", ". '.'", "INT_LITERAL '0'=DJANGO_NUMBER", ". '.'", "INT_LITERAL '1'=DJANGO_NUMBER",
                         "MUL '*'", "FLOAT_LITERAL '1.5'=DJANGO_NUMBER", "TAG_END_TRIM '-%}'",
                         "TEMPLATE_CHARACTERS '{% raw %}{{ y }}{% endraw %}'"),
                 tokens("t.jinja2", "{%- set x = a.0.1 * 1.5 -%}{% raw %}{{ y }}{% endraw %}"));
  }

  @Test
  void editorHighlighterHandsTemplateTextToTheDataLanguageLayer() {
    // Both extensions must produce the same token sequence.
    for (String name : List.of("t.djhtml", "t.jinja2")) {
      EditorHighlighter highlighter = EditorHighlighterFactory.getInstance()
        .createEditorHighlighter(HostFixture.project(), new LightVirtualFile(name, ""));
      highlighter.setText("<p>\n</p>{{ a }}");
      List<String> result = new ArrayList<>();
      // This iterator does not filter white space, so WHITE_SPACE tokens appear in the result.
      for (HighlighterIterator it = highlighter.createIterator(0); !it.atEnd(); it.advance()) {
        result.add(it.getTokenType() + " " + it.getStart() + (it.getTextAttributesKeys().length == 0 ? "" : "=" + it.getTextAttributesKeys()[0].getExternalName()));
      }
      // "<p>\n" occupies offsets 0 to 3, so the HTML part splits into TEXT tokens at 0 and 4, both
      // without a colour key. The template part starts with EXPR_START at 8.
      assertEquals(List.of("TEXT 0", "TEXT 4", "EXPR_START 8", "WHITE_SPACE 10", "ID 11=DJANGO_ID", "WHITE_SPACE 12", "EXPR_END 13"), result, name);
    }
  }
}
