/*
 * Checks that the Mako call-argument inspection, looked up by its short name among the registered
 * local inspections, reports wrong def calls inside substitutions. A template defines two defs and
 * then calls them in six ways. The inspection's visitor runs over every PSI element of the file,
 * and the test compares the collected problems, each written as the flagged text and its message.
 */
package com.jetbrains.mako;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.jetbrains.mako.MakoLanguageTest.makoFile;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The registered Mako "Incorrect call arguments" inspection checks calls of defs with the host's argument check. */
class MakoArgumentListInspectionTest {
  @Test
  void missingAndUnexpectedArgumentsAreReported() {
    HostFixture.project();
    // The registration is matched on its declared shortName attribute, and getInstance creates the
    // tool; orElseThrow fails the test if no registration carries that name.
    LocalInspectionTool tool = ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getRegistrations().stream()
      .filter(a -> "MakoArgumentList".equals(a.getAttribute("shortName"))).map(ExtensionComponentAdapter::getInstance).findFirst().orElseThrow();
    // fmt needs amount and defaults currency, so fmt() misses amount, fmt(1, 'USD', 2) has one
    // positional too many, and fmt(1, colour=2) names no parameter. The keyword call, the call of
    // any with *rest and **named, and the unpacked fmt(*xs) all pass.
    PsiFile file = makoFile("<%def name=\"fmt(amount, currency='EUR')\">${amount}</%def><%def name=\"any(a, *rest, **named)\">${a}</%def>"
                            + "${fmt()} ${fmt(1, 'USD', 2)} ${fmt(1, colour=2)} ${fmt(currency='USD', amount=1)} ${any(1, 2, x=3)} ${fmt(*xs)}");
    ProblemsHolder holder = new ProblemsHolder();
    PsiElementVisitor visitor = tool.buildVisitor(holder, false, new LocalInspectionToolSession(file));
    List<PsiElement> elements = new ArrayList<>(List.of(file));
    // Breadth-first walk: children are appended while the list is read, so an index loop is used
    // rather than an iterator, which would fail on the growing list.
    for (int i = 0; i < elements.size(); i++) {
      elements.get(i).accept(visitor);
      elements.addAll(List.of(elements.get(i).getChildren()));
    }
    List<String> problems = holder.getResults().stream().map(p -> p.getPsiElement().getText() + ": " + p.getDescriptionTemplate()).toList();
    // The missing amount is reported on the closing parenthesis of fmt(), and the extra positional
    // is reported on the literal 2.
    assertEquals(List.of("): Parameter 'amount' unfilled", "2: Unexpected argument", "colour=2: Unexpected argument"), problems);
  }
}
