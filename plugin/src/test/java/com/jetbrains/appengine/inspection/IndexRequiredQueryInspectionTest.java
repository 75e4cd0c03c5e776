/*
 * Runs the inspection registered under the short name Query_index_required on plain GQL text, then
 * checks the index definition GqlQueryIndexManager builds for a reported query. Before each test a
 * Python SDK is set on the project HostFixture.project() returns, and it is cleared afterwards, so
 * later tests using that project start without one. The problems helper finds the inspection
 * through the localInspection extension point, not by class. It then feeds every PSI element of
 * the parsed file to the inspection's visitor. The expected YAML strings pin the property order
 * and the ancestor and direction lines exactly.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.appengine.index.GqlQueryIndexManager;
import com.jetbrains.appengine.index.QueryIndex;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IndexRequiredQueryInspectionTest {
  @BeforeEach
  void projectWithInterpreter() {
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
  }

  @AfterEach
  void projectWithoutInterpreterAgain() {
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  /**
   * Takes the first localInspection registration whose shortName attribute matches; when none
   * does, it throws AssertionError, so a test cannot pass on an empty list from a missing
   * inspection.
   */
  private static List<ProblemDescriptor> problems(String query) {
    PsiElement file = HostFixture.parse("q.gql", query);
    for (ExtensionComponentAdapter<Object> adapter : ExtensionPointName.<Object>create("com.intellij.localInspection").getRegistrations()) {
      if (!"Query_index_required".equals(adapter.getAttribute("shortName"))) continue;
      ProblemsHolder holder = new ProblemsHolder();
      // The false argument to buildVisitor is isOnTheFly, so the visitor is built for batch mode.
      visit(file, ((LocalInspectionTool)adapter.getInstance()).buildVisitor(holder, false));
      return holder.getResults();
    }
    throw new AssertionError("Query_index_required is not registered");
  }

  /**
   * Pre-order walk over first-child and next-sibling links; visitElement is called directly on
   * each node, leaf tokens included, rather than through accept.
   */
  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    visitor.visitElement(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }

  @Test
  void queryNeedingACompositeIndexIsReportedWithTheCreateIndexFix() {
    // Equality on author combined with an inequality and a descending sort on date needs a
    // composite index, so exactly one problem is expected.
    List<ProblemDescriptor> problems = problems("SELECT * FROM Greeting WHERE author = :1 AND date > :2 ORDER BY date DESC");
    assertEquals(1, problems.size());
    LocalQuickFix[] fixes = problems.get(0).getFixes();
    assertEquals("Create index for query", fixes[0].getFamilyName());
    // The reported element is cast to GqlQuery, so the problem must be anchored on the query node
    // for the index to be built from it.
    QueryIndex index = GqlQueryIndexManager.getIndex((GqlQuery)problems.get(0).getPsiElement());
    // Equality property first, then the inequality and sort property date with direction desc;
    // every line ends in a newline, including the last.
    assertEquals("- kind: Greeting\n  properties:\n  - name: author\n  - name: date\n    direction: desc\n",
                 GqlQueryIndexManager.getDefinition(index));
  }

  @Test
  void builtInIndexesNeedNoComposite() {
    // Equality filters alone, a single sort, or a single inequality each give no problem, since no
    // composite index is needed for them.
    assertEquals(List.of(), problems("SELECT * FROM Greeting WHERE author = :1 AND content = :2"));
    assertEquals(List.of(), problems("SELECT * FROM Greeting ORDER BY date DESC"));
    assertEquals(List.of(), problems("SELECT * FROM Greeting WHERE date > :1"));
  }

  @Test
  void inequalityPropertyIsSortedBeforeTheOtherOrdersAndAncestorCounts() {
    // ANCESTOR IS adds the ancestor: yes line; date, the inequality property, comes before author
    // even though only author appears in ORDER BY.
    List<ProblemDescriptor> problems = problems("SELECT * FROM Greeting WHERE ANCESTOR IS :1 AND date > :2 ORDER BY author");
    QueryIndex index = GqlQueryIndexManager.getIndex((GqlQuery)problems.get(0).getPsiElement());
    assertEquals("- kind: Greeting\n  ancestor: yes\n  properties:\n  - name: date\n  - name: author\n",
                 GqlQueryIndexManager.getDefinition(index));
  }

  @Test
  void equalityPropertyAlsoSortedStaysWithTheEqualitiesAndItsOrderDropsOut() {
    // title is both an equality filter and a sort key, so it stays with the equalities after shelf
    // and its ascending sort is not emitted; year, the inequality, comes last with direction desc.
    List<ProblemDescriptor> problems = problems("SELECT * FROM Book WHERE shelf = :1 AND year > 1990 AND title = :2 ORDER BY year DESC, title");
    QueryIndex index = GqlQueryIndexManager.getIndex((GqlQuery)problems.get(0).getPsiElement());
    assertEquals("- kind: Book\n  properties:\n  - name: shelf\n  - name: title\n  - name: year\n    direction: desc\n",
                 GqlQueryIndexManager.getDefinition(index));
  }
}
