/*
 * Runs the inspection registered as Query_restricted over parsed GQL. Each problem is turned into
 * "element text: description", so one string pins both where the problem sits and what it says.
 * One test fixes two problems and their order; the other lists query shapes that must yield none.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RestrictedQueryInspectionTest {
  /**
   * Takes the first localInspection registration whose shortName matches and throws AssertionError
   * when there is none, so a missing inspection cannot look like a clean result.
   */
  private static List<String> problems(String query) {
    PsiElement file = HostFixture.parse("q.gql", query);
    for (ExtensionComponentAdapter<Object> adapter : ExtensionPointName.<Object>create("com.intellij.localInspection").getRegistrations()) {
      if (!"Query_restricted".equals(adapter.getAttribute("shortName"))) continue;
      ProblemsHolder holder = new ProblemsHolder();
      visit(file, ((LocalInspectionTool)adapter.getInstance()).buildVisitor(holder, false));
      List<String> result = new ArrayList<>();
      // getDescriptionTemplate is used as is, so the strings compared below are the templates the
      // inspection registers.
      for (ProblemDescriptor problem : holder.getResults()) result.add(problem.getPsiElement().getText() + ": " + problem.getDescriptionTemplate());
      return result;
    }
    throw new AssertionError("Query_restricted is not registered");
  }

  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    visitor.visitElement(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }

  @Test
  void secondInequalityPropertyAndOtherSortFirstAreReported() {
    // date holds the first inequality, so rating < 3 is a second inequality property, and ORDER BY
    // author breaks the rule that date be sorted first; the ORDER BY problem is expected before
    // the rating one although rating comes earlier in the text.
    assertEquals(List.of("ORDER BY author: The property with an inequality filter must be sorted first: date",
                         "rating: Inequality filters are allowed on one property only: date"),
                 problems("SELECT * FROM Greeting WHERE date > :1 AND rating < 3 ORDER BY author"));
  }

  @Test
  void allowedQueries() {
    // Two inequalities on one property sorted first, IN and equality with any sort, and a lone !=
    // filter all pass with an empty list.
    assertEquals(List.of(), problems("SELECT * FROM G WHERE date > :1 AND date < :2 ORDER BY date DESC, author"));
    assertEquals(List.of(), problems("SELECT * FROM G WHERE a = 1 AND b IN (1, 2) ORDER BY c"));
    assertEquals(List.of(), problems("SELECT * FROM G WHERE a != 1"));
  }
}
