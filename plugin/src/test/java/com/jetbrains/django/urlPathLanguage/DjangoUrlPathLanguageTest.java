/*
 * Parses route strings through `HostFixture.parse` and checks the URL-path language three ways:
 * the argument definitions the file exposes, the error elements left by malformed arguments, and
 * the highlighting keys the lexer tokens map to. `arguments` renders each definition as
 * "type:name", or just "name" when no converter is given.
 */
package com.jetbrains.django.urlPathLanguage;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DjangoUrlPathLanguageTest {
  private static List<String> arguments(PsiFile file) {
    List<String> result = new ArrayList<>();
    for (DjangoUrlPathArgDefinition definition : ((DjangoUrlPathFile)file).getArgumentDefinitions()) {
      // An argument without a converter gets an empty prefix; otherwise the converter's literal
      // text and a colon are prepended.
      String type = definition.getArgType() == null ? "" : definition.getArgType().getLiteral().getText() + ":";
      result.add(type + definition.getArgName().getText());
    }
    return result;
  }

  @Test
  void routeParsesIntoArgumentDefinitions() {
    PsiFile file = HostFixture.parse("route.urlpath", "articles/<int:year>/<slug:title>/");
    assertInstanceOf(DjangoUrlPathFile.class, file);
    assertEquals(List.of("int:year", "slug:title"), arguments(file));
    // A well-formed route leaves no error elements, and the next line shows the PSI keeps the text
    // unchanged.
    assertTrue(PsiTreeUtil.findChildrenOfType(file, PsiErrorElement.class).isEmpty());
    assertEquals("articles/<int:year>/<slug:title>/", file.getText());
  }

  @Test
  void untypedAndMalformedArguments() {
    // `<pk>` is untyped and gives `pk`. `<int:>` has no name, so it yields no definition and
    // "Argument name expected". `<:x>` keeps `x` but reports "Converter type expected". The
    // unterminated `<id` keeps `id` and reports "'>' expected".
    PsiFile file = HostFixture.parse("route.urlpath", "<pk>/<int:>/<:x>/<id");
    assertEquals(List.of("pk", "x", "id"), arguments(file));
    List<String> errors = new ArrayList<>();
    for (PsiErrorElement error : PsiTreeUtil.findChildrenOfType(file, PsiErrorElement.class)) {
      errors.add(error.getErrorDescription());
    }
    assertEquals(List.of("Argument name expected", "Converter type expected", "'>' expected"), errors);
  }

  @Test
  void bracketsAndColonAreHighlighted() {
    // Gets the highlighter registered for the language; no file is passed.
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(DjangoUrlPathLanguage.INSTANCE, HostFixture.project(), null);
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start("a/<int:b>");
    List<String> tokens = new ArrayList<>();
    // A null token type marks the end of the input.
    for (; lexer.getTokenType() != null; lexer.advance()) {
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      // Each token is recorded with the external name of its first highlight key, or bare when it
      // has none.
      tokens.add(lexer.getTokenText() + (keys.length == 0 ? "" : "=" + keys[0].getExternalName()));
    }
    // `a/`, `int` and `b` carry no highlight keys; only the brackets and the colon are coloured.
    assertEquals(List.of("a/", "<=DJANGO_URL_PATH.GT_LT", "int", ":=DJANGO_URL_PATH.ID", "b", ">=DJANGO_URL_PATH.GT_LT"), tokens);
  }
}
