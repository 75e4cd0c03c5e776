/*
 * Covers GQL injected into Python strings and the Query_bound_parameters inspection that compares
 * a query's parameters with its call's other arguments. injected parses Python text, takes its
 * first string literal and asks InjectedLanguageManager what files are injected there.
 * boundParameterProblems runs the inspection over the first injected file and keeps only the
 * description templates. The tests pin the messages for missing positional parameters, for named
 * and positional parameters mixed, and for named parameters not passed, plus cases that must stay
 * silent.
 */
package com.jetbrains.appengine.lang.gql;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.lang.gql.psi.impl.GqlFileImpl;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

class GqlInjectionTest {
  private static List<Pair<PsiElement, TextRange>> injected(String python) {
    PsiElement file = HostFixture.parse("m.py", python);
    // Only the first string literal in tree order is examined; iterator().next() throws
    // NoSuchElementException if the text has none.
    PyStringLiteralExpression string = PsiTreeUtil.findChildrenOfType(file, PyStringLiteralExpression.class).iterator().next();
    // For a string with nothing injected this returns null rather than an empty list, as the
    // db.Other case below asserts.
    return InjectedLanguageManager.getInstance(file.getProject()).getInjectedPsiFiles(string);
  }

  private static List<String> boundParameterProblems(String python) {
    // get(0) needs an injection to exist; for a call with none, injected returns null and this
    // line throws NullPointerException.
    PsiElement gql = injected(python).get(0).getFirst();
    for (ExtensionComponentAdapter<Object> adapter : ExtensionPointName.<Object>create("com.intellij.localInspection").getRegistrations()) {
      if (!"Query_bound_parameters".equals(adapter.getAttribute("shortName"))) continue;
      ProblemsHolder holder = new ProblemsHolder();
      // The walk covers the injected GQL file, not the host Python file.
      visit(gql, ((LocalInspectionTool)adapter.getInstance()).buildVisitor(holder, false));
      List<String> result = new ArrayList<>();
      for (ProblemDescriptor problem : holder.getResults()) result.add(problem.getDescriptionTemplate());
      return result;
    }
    throw new AssertionError("Query_bound_parameters is not registered");
  }

  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    visitor.visitElement(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }

  @Test
  void firstArgumentOfGqlQueryIsInjected() {
    List<Pair<PsiElement, TextRange>> files = injected("q = db.GqlQuery('SELECT * FROM Greeting WHERE author = :1', a)\n");
    assertEquals(1, files.size());
    assertInstanceOf(GqlFileImpl.class, files.get(0).getFirst());
    // The injected file's text is the literal's content without its quotes.
    assertEquals("SELECT * FROM Greeting WHERE author = :1", files.get(0).getFirst().getText());
    // A call named anything but GqlQuery gets no injection.
    assertNull(injected("q = db.Other('SELECT * FROM Greeting')\n"));
  }

  @Test
  void boundParametersAreCheckedAgainstTheCallArguments() {
    // Two positional parameters against one argument x are reported; with x and y, nothing is.
    assertEquals(List.of("The query uses 2 positional parameters, not all are passed"),
                 boundParameterProblems("q = db.GqlQuery('SELECT * FROM G WHERE a = :1 AND b = :2', x)\n"));
    assertEquals(List.of(), boundParameterProblems("q = db.GqlQuery('SELECT * FROM G WHERE a = :1 AND b = :2', x, y)\n"));
    // :1 and :name in one query are reported as a mix, even though an argument is passed.
    assertEquals(List.of("Named and position parameters mix"),
                 boundParameterProblems("q = db.GqlQuery('SELECT * FROM G WHERE a = :1 AND b = :name', x)\n"));
    // The keyword argument other=1 does not supply :name, so name is listed as not passed.
    assertEquals(List.of("Named parameters not passed: name"),
                 boundParameterProblems("q = db.GqlQuery('SELECT * FROM G WHERE b = :name', x, other=1)\n"));
  }

  @Test
  void namedParametersPassedInADictAreNotReported() {
    // A dict literal argument counts as supplying the named parameters, so :name is not reported.
    assertEquals(List.of(), boundParameterProblems("q = db.GqlQuery('SELECT * FROM G WHERE b = :name', {'name': 1})\n"));
  }

  @Test
  void numberAndNoneArgumentsArePassedParameters() {
    // A string, a number and None each count as a passed value for :1, :2 and :3.
    assertEquals(List.of(), boundParameterProblems("q = db.GqlQuery('SELECT * FROM G WHERE a = :1 AND b = :2 AND c = :3', 'Dune', 3, None)\n"));
  }
}
