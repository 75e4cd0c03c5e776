/*
 * Checks the references that pytest-bdd support contributes to string literals in a test module
 * beside a features folder. references writes a feature file with the scenario Good password and a
 * test module with the given text. It then lists each contributed file or pytest-bdd reference as
 * its text, class name and resolved kind. The two tests compare this list with and without the
 * pytest_bdd import.
 */
package com.jetbrains.python.pytestBdd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.junit.jupiter.api.Test;

/** The feature path and the scenario name of pytest-bdd's @scenario, where pytest-bdd is used. */
class PyTestBDDReferenceTest {
  /**
   * Each entry reads as the referenced text and the reference's simple class name, then "->
   * folder" for a directory target, "->" and the scenario name for a scenario target, and "soft"
   * for a soft reference; the path's first segment, for example, gives "features FileReference ->
   * folder".
   */
  private static List<String> references(String folder, String text) throws Exception {
    Project project = HostFixture.project();
    Path base = Path.of(project.getBasePath(), folder);
    Files.createDirectories(base.resolve("features"));
    Files.writeString(base.resolve("features/login.feature"), "Feature: Login\n  Scenario: Good password\n");
    Path test = base.resolve("test_login.py");
    Files.writeString(test, text);
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(test));
    List<String> result = new ArrayList<>();
    for (PyStringLiteralExpression literal : PsiTreeUtil.findChildrenOfType(file, PyStringLiteralExpression.class)) {
      for (PsiReference reference : PsiReferenceService.getService().getContributedReferences(literal)) {
        // Only file references and the pytest-bdd references are kept; other references
        // contributed to the literals are skipped.
        if (!reference.getClass().getName().contains("FileReference") && !reference.getClass().getName().contains("PyTestBDD")) continue;
        Object target = reference.resolve();
        // getRangeInElement is relative to the literal, so cutting the literal's text with it
        // yields just the referenced part, without quotes.
        result.add(reference.getRangeInElement().substring(literal.getText()) + " " + reference.getClass().getSimpleName() +
                   (target instanceof PsiDirectory ? " -> folder" : "") +
                   (target instanceof GherkinStepsHolder ? " -> " + ((GherkinStepsHolder)target).getScenarioName() : "") + (reference.isSoft() ? " soft" : ""));
      }
    }
    return result;
  }

  @Test
  void featurePathAndScenarioOfTheScenarioDecorator() throws Exception {
    List<String> references = references("bdd_enabled", "from pytest_bdd import scenario\n\n\n" +
                                                         "@scenario('features/login.feature', 'Good password')\ndef test_login():\n    pass\n");
    assertEquals(List.of("features FileReference -> folder", "login.feature FileReference", "Good password PyTestBDDScenarioReference -> Good password"),
                 references);
  }

  @Test
  void nothingWherePytestBddIsNotUsed() throws Exception {
    // Without the pytest_bdd import, the same decorator text gets neither file nor scenario
    // references.
    assertTrue(references("bdd_disabled", "@scenario('features/login.feature', 'Good password')\ndef test_login():\n    pass\n").isEmpty());
  }
}
