/*
 * Checks the Flask console options provider and the Flask completion contributor against a project
 * whose interpreter is a shell script that prints package lines. The console options apply only
 * while Flask itself is among those packages. Completion after flask.ext lists extension modules
 * and packages from the project folder. An @AfterEach hook clears the project SDK because the
 * tests set it on the shared project.
 */
package com.jetbrains.flask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.flask.completion.FlaskCompletionContributor;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.console.PyConsoleOptionsProvider;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Flask console options; completion of flask.ext names. */
class FlaskConsoleAndCompletionTest {
  @AfterEach
  void projectWithoutInterpreterAgain() {
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  /** An "interpreter" that lists the given packages as the stand-in's package manager asks it to. */
  private static String interpreter(String packages) throws Exception {
    // The script is owner-only executable, and the packages text sits inside printf's single
    // quotes, so escapes such as \n become line breaks.
    Path script = Files.createTempFile("python", ".sh", PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")));
    Files.writeString(script, "#!/bin/sh\nprintf '" + packages + "'\n");
    return script.toString();
  }

  @Test
  void flaskConsoleAppliesWhereFlaskIsInstalledAndLoadsTheApp() throws Exception {
    Project project = HostFixture.project();
    PyConsoleOptionsProvider provider = PyConsoleOptionsProvider.EP_NAME.getExtensionList().stream()
      .filter(p -> p.getName().equals("Flask Console")).findFirst().orElseThrow();
    ProjectRootManager roots = ProjectRootManager.getInstance(project);
    roots.setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter("requests 2.0\\nFlask 2.2.2\\n"), null));
    assertTrue(provider.isApplicableTo(project));
    // flask-login alone does not count, because the package must be Flask and not merely a name
    // that starts with flask.
    roots.setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter("flask-login 0.6\\n"), null));
    assertFalse(provider.isApplicableTo(project));
    // The settings do not depend on applicability: they are read here with the Flask-less
    // interpreter and still name app.
    assertEquals("app", provider.getSettings(project).getEnvs().get("FLASK_APP"));
    assertTrue(provider.getSettings(project).getCustomStartScript().contains("ScriptInfo(create_app=None).load_app()"));
  }

  @Test
  void flaskExtCompletesExtensionPackagesOfTheRoots() throws Exception {
    // flaskext/cache.py yields cache, the package flask_login yields login, and the module
    // flask_script.py yields script. flask_notapackage yields nothing because it has no
    // __init__.py.
    Path root = Path.of(HostFixture.project().getBasePath());
    Files.createDirectories(root.resolve("flaskext"));
    Files.writeString(root.resolve("flaskext/__init__.py"), "");
    Files.writeString(root.resolve("flaskext/cache.py"), "");
    Files.createDirectories(root.resolve("flask_login"));
    Files.writeString(root.resolve("flask_login/__init__.py"), "");
    Files.createDirectories(root.resolve("flask_notapackage"));
    Files.writeString(root.resolve("flask_script.py"), "");

    // IntellijIdeaRulezzz is the platform's completion dummy identifier; the first one sits after
    // flask.ext. and the second after plain flask.
    String text = "manager = flask.ext.IntellijIdeaRulezzz \nother = flask.IntellijIdeaRulezzz \n";
    assertEquals(List.of("cache", "login", "script"), complete(text, text.indexOf("Intellij")));
    // After flask. rather than flask.ext. the contributor adds nothing.
    assertEquals(List.of(), complete(text, text.lastIndexOf("Intellij")));
  }

  /**
   * Only FlaskCompletionContributor among the Python contributors fills the result set, which
   * starts with an empty prefix. The lookup strings are sorted so that the comparison does not
   * depend on the order in which they were added.
   */
  private static List<String> complete(String text, int offset) {
    PsiFile file = HostFixture.parse("app.py", text);
    CompletionResultSet result = new CompletionResultSet("");
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(offset), file, CompletionType.BASIC, offset);
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(PythonLanguage.getInstance())) {
      if (contributor instanceof FlaskCompletionContributor) contributor.fillCompletionVariants(parameters, result);
    }
    return result.getElements().stream().map(LookupElement::getLookupString).sorted().collect(Collectors.toList());
  }
}
