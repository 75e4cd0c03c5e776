/*
 * Checks which keywords the Cython completion contributors offer at different caret positions in a
 * .pyx file. complete puts the dummy identifier where the caret marker was and parses the text. It
 * then runs every contributor registered for the Cython dialect into one shared result set and
 * returns the lookup strings in the order they were added. The test compares whole lists, so both
 * the contents and the order of keywords matter.
 */
package com.jetbrains.cython;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CythonCompletionTest {
  /** The keywords the registered contributors offer at "<caret>", as the editor asks them (a dummy identifier there). */
  static List<String> complete(String text) {
    // The offset is read before the marker is replaced, so it points at the first character of the
    // dummy identifier in the parsed text.
    int offset = text.indexOf("<caret>");
    PsiFile file = HostFixture.parse("c.pyx", text.replace("<caret>", "IntellijIdeaRulezzz "));
    CompletionResultSet result = new CompletionResultSet("");
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(offset), file, CompletionType.BASIC, offset);
    // All contributors add to the same result set, so the list order follows registration order
    // and then each contributor's own order.
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(CythonLanguageDialect.getInstance())) {
      contributor.fillCompletionVariants(parameters, result);
    }
    List<String> words = new ArrayList<>();
    for (LookupElement element : result.getElements()) words.add(element.getLookupString());
    return words;
  }

  @Test
  void keywordsByPosition() {
    List<String> macros = List.of("DEF", "IF", "ELIF", "ELSE");
    List<String> topLevel = new ArrayList<>(List.of("cimport", "include", "ctypedef", "cdef", "cpdef"));
    topLevel.addAll(macros);
    // After a top-level statement the five declaration keywords come first, then the four macro
    // keywords.
    assertEquals(topLevel, complete("x = 1\n<caret>"));
    assertEquals(List.of("cdef", "cpdef", "DEF", "IF", "ELIF", "ELSE"), complete("def f():\n    <caret>"));
    // Inside an if block only the macro keywords are expected.
    assertEquals(macros, complete("if x:\n    <caret>"));
    assertEquals(List.of("cimport"), complete("from libc.math <caret>"));
    assertEquals(List.of("api", "struct", "union", "enum", "packed", "class", "from", "__stdcall", "__cdecl", "__fastcall"),
                 complete("cdef extern <caret>"));
  }
}
