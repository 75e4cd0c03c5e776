/*
 * Checks the GQL language layer in three parts. The parser turns .gql files into GqlQuery PSI,
 * exposing kind, conditions, orders, parameter names and ancestor. Malformed clauses yield the
 * exact error messages shown, and parsing carries on past them. The highlighting lexer yields the
 * token types and text-attribute keys shown. The helpers reduce PSI to lists of strings so that
 * each assertion is a plain list comparison. errors collects every PsiErrorElement description in
 * tree order, and conditions writes each comparison as its property plus = or <>.
 */
package com.jetbrains.appengine.lang.gql;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.lang.gql.psi.GqlCompare;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;
import com.jetbrains.appengine.lang.gql.psi.SortOrder;
import com.jetbrains.appengine.lang.gql.psi.impl.GqlFileImpl;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class GqlLanguageTest {
  private static GqlQuery query(PsiFile file) {
    // Takes the first GqlQuery in the file; throws NoSuchElementException if the parser produced
    // none.
    return PsiTreeUtil.findChildrenOfType(file, GqlQuery.class).iterator().next();
  }

  private static List<String> errors(PsiFile file) {
    List<String> result = new ArrayList<>();
    for (PsiErrorElement error : PsiTreeUtil.findChildrenOfType(file, PsiErrorElement.class)) {
      result.add(error.getErrorDescription());
    }
    return result;
  }

  private static List<String> conditions(GqlQuery query) {
    List<String> result = new ArrayList<>();
    // "=" marks a comparison isEqual accepts and "<>" every other one: "tag IN :tags" gives
    // "tag=", while "ok != TRUE" gives "ok<>".
    for (GqlCompare compare : query.getConditions()) result.add(compare.getProperty() + (compare.isEqual() ? "=" : "<>"));
    return result;
  }

  @Test
  void queryFileParsesIntoQueryPsi() {
    // Lower-case keywords, a DATE(...) call, a two-key ORDER BY and a LIMIT in one query; the file
    // text must match the input exactly.
    String text = "select * from Greeting where author = :1 and date >= DATE(2024, 1, 2) order by date desc, id limit 10";
    PsiFile file = HostFixture.parse("greetings.gql", text);
    assertInstanceOf(GqlFileImpl.class, file);
    assertEquals(text, file.getText());
    assertEquals(List.of(), errors(file));
    GqlQuery query = query(file);
    assertEquals("Greeting", query.getKind());
    assertEquals(List.of("author=", "date<>"), conditions(query));
    // id has no direction written, so its order defaults to ASC.
    assertEquals(List.of(Pair.create("date", SortOrder.DESC), Pair.create("id", SortOrder.ASC)), query.getOrders());
    // Parameter names are kept without the colon, so :1 yields "1".
    assertEquals(Set.of("1"), query.getParameterNames());
    assertFalse(query.hasAncestor());
  }

  @Test
  void ancestorInAndLimitOffsetBranches() {
    // ANCESTOR IS with a KEY literal, IN with a parameter, IN with a list mixing a literal and :2,
    // != TRUE, and the two-number LIMIT form followed by OFFSET all parse without errors.
    PsiFile file = HostFixture.parse("q.gql", "SELECT __key__ FROM Shelf WHERE ANCESTOR IS KEY('Shelf', 1) AND tag IN :tags "
                                              + "AND n IN (1, :2) AND ok != TRUE LIMIT 5, 10 OFFSET 3");
    assertEquals(List.of(), errors(file));
    GqlQuery query = query(file);
    assertTrue(query.hasAncestor());
    assertEquals(List.of("tag=", "n=", "ok<>"), conditions(query));
    assertEquals(Set.of("tags", "2"), query.getParameterNames());
    // With no ORDER BY clause getOrderBy is null while getOrders is an empty list, so callers can
    // loop over getOrders without a null check.
    assertNull(query.getOrderBy());
    assertEquals(List.of(), query.getOrders());
  }

  @Test
  void malformedClausesAreReportedAndParsingGoesOn() {
    // "SELECT name FROM" fails twice: at name, where * or __key__ is expected, and at the end,
    // where the kind ID is missing.
    assertEquals(List.of("* or __key__ expected", "ID expected"), errors(HostFixture.parse("q.gql", "SELECT name FROM")));
    assertEquals(List.of("Operation expected"), errors(HostFixture.parse("q.gql", "FROM A WHERE a AND")));
    // One broken ANCESTOR clause yields four errors in order, so parsing carries on after each
    // missing token instead of stopping at the first.
    assertEquals(List.of("IS expected", "( expected", "Literal expected", "Unexpected token"),
                 errors(HostFixture.parse("q.gql", "WHERE ANCESTOR KEY)")));
    assertEquals(List.of("int or name expected", ") expected"), errors(HostFixture.parse("q.gql", "WHERE a IN (:, 2")));
    // ORDER without BY and LIMIT without a number are each reported, and the text that follows
    // produces three Unexpected token errors before the end is reached.
    assertEquals(List.of("BY expected", "int expected", "Unexpected token", "Unexpected token", "Unexpected token"),
                 errors(HostFixture.parse("q.gql", "ORDER a LIMIT x WHERE @")));
    // Text with no SELECT or FROM still yields a GqlQuery whose kind is null and whose conditions
    // are still read.
    GqlQuery query = query(HostFixture.parse("q.gql", "WHERE a < 1 AND b > 2"));
    assertNull(query.getKind());
    assertEquals(List.of("a<>", "b<>"), conditions(query));
  }

  @Test
  void keywordsLiteralsAndOperatorsAreHighlighted() {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(GqlLanguage.GQL, HostFixture.project(), null);
    Lexer lexer = highlighter.getHighlightingLexer();
    // Where lexes as the WHERE keyword, the leading minus belongs to the float literal, a doubled
    // quote stays inside one single-quoted string, and ? becomes BAD_CHARACTER.
    lexer.start("Where x<=-1.5e3 'it''s' \"q\" ?");
    List<String> tokens = new ArrayList<>();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      // Whitespace tokens are skipped, so the expected list holds only the meaningful tokens.
      if (lexer.getTokenText().isBlank()) continue;
      // A token's highlight keys are joined with commas; ID and BAD_CHARACTER have none, which
      // leaves a trailing space in their entries.
      String[] keys = java.util.Arrays.stream(highlighter.getTokenHighlights(lexer.getTokenType())).map(k -> k.getExternalName()).toArray(String[]::new);
      tokens.add(lexer.getTokenType() + " " + lexer.getTokenText() + " " + String.join(",", keys));
    }
    assertEquals(List.of("WHERE Where GQL.KEYWORD", "ID x ", "<= <= GQL.OPERATION", "FLOAT_LITERAL -1.5e3 GQL.NUMBER",
                         "STRING_LITERAL 'it''s' GQL.STRING", "STRING_LITERAL \"q\" GQL.STRING", "BAD_CHARACTER ? "), tokens);
  }
}
