/*
 * Exercises the Django UI pieces on the shared fixture project: the live templates, the Django
 * settings page, the facet editor tab, the Django console options and the template-file factory.
 * `module()` installs a Python SDK on every call, and the `@AfterEach` method removes any Django
 * facet and clears the SDK, so each test starts with neither. `enableDjango` turns the facet on
 * the way a user would: build the page, reset it, click the checkbox, apply. `find` searches a
 * Swing component tree depth-first for the first match.
 */
package com.jetbrains.django.ui;

import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.python.console.PyConsoleOptionsProvider;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Django screens: live templates, the Django settings page, the facet tab, the console page, "Create template". */
class DjangoScreensTest {
  /** The project's module, with the interpreter. */
  private static Module module() {
    // Runs on every call, so any use of `module()` puts the interpreter back, including the calls
    // in the cleanup below before the SDK is cleared.
    ProjectRootManager.getInstance(HostFixture.project())
      .setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    // Assumes the fixture project has at least one module and uses the first.
    return ModuleManager.getInstance(HostFixture.project()).getModules()[0];
  }

  @AfterEach
  void projectWithoutInterpreterAgain() {
    // `DjangoFacet.getInstance` returns null when the module has no facet, which skips the
    // removal.
    DjangoFacet facet = DjangoFacet.getInstance(module());
    if (facet != null) {
      // Facets are removed through a modifiable model, and the change takes effect only on
      // `commit`.
      ModifiableFacetModel model = FacetManager.getInstance(module()).createModifiableModel();
      model.removeFacet(facet);
      model.commit();
    }
    // Clearing the SDK last undoes the SDK that the `module()` calls above just reinstalled.
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  private static Configurable settingsPage() {
    // Called for its side effect only: the interpreter is set before the page is built.
    module();
    Project project = HostFixture.project();
    // Selects the registration by its `id` attribute and creates the page for the project;
    // `orElseThrow` fails when the page is not registered.
    return new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "com.jetbrains.django.DjangoModulesConfigurable".equals(r.getAttribute("id"))).findFirst().orElseThrow()
      .createInstance(project);
  }

  /**
   * Pre-order depth-first search; a null `text` matches any instance of `type`. A non-null `text`
   * is compared against the button label, so it only fits `AbstractButton` types.
   */
  private static <T extends Component> T find(Component c, Class<T> type, String text) {
    if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText()))) return type.cast(c);
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) {
        T found = find(child, type, text);
        if (found != null) return found;
      }
    }
    // Returns null when nothing matches; callers use the result directly, so a missing component
    // ends the test with an exception.
    return null;
  }

  private static void enableDjango() throws Exception {
    // Nothing to do when the facet already exists; otherwise the click below switches it on.
    if (DjangoFacet.isPresent(module())) return;
    Configurable page = settingsPage();
    JComponent component = page.createComponent();
    // `reset` loads the current project state into the form, so the click toggles from the real
    // setting.
    page.reset();
    find(component, AbstractButton.class, "Enable Django Support").doClick();
    page.apply();
  }

  @Test
  void liveTemplatesOfTheRegisteredProvider() {
    // Template `block` of the `Django` group.
    TemplateImpl block = TemplateSettings.getInstance().getTemplate("block", "Django");
    assertEquals("{% block $NAME$ %}\n$END$\n{% endblock %}", block.getString());
    // The single variable `NAME` is filled by the `djangoBlock()` expression.
    assertEquals(Map.of("NAME", "djangoBlock()"), block.getVariables());
    // Holds only if every registered template has exactly the `Django` context, so a template from
    // any other provider would fail it.
    assertTrue(TemplateSettings.getInstance().getTemplates().stream().allMatch(t -> t.getContexts().equals(java.util.List.of("Django"))));
  }

  @Test
  void settingsPageMakesAndRemovesTheFacet() throws Exception {
    Configurable page = settingsPage();
    JComponent component = page.createComponent();
    page.reset();
    AbstractButton enable = find(component, AbstractButton.class, "Enable Django Support");
    // Brings the checkbox to off whatever state the page started in.
    if (enable.isSelected()) {
      enable.doClick();
      page.apply();
    }
    assertFalse(DjangoFacet.isPresent(module()));
    // Right after `apply`, the form matches the stored state.
    assertFalse(page.isModified());
    enable.doClick();
    find(component, JTextField.class, null).setText("/srv/site");   // the project root, first field of the panel
    assertTrue(page.isModified());
    page.apply();
    // Applying with the box checked created the facet with the typed project root.
    assertEquals("/srv/site", DjangoFacet.getInstance(module()).getConfiguration().getProjectRootPath());
    assertFalse(page.isModified());
    // A second click unchecks the box, and applying removes the facet again.
    enable.doClick();
    page.apply();
    assertNull(DjangoFacet.getInstance(module()));
  }

  @Test
  void facetTabEditsTheFacetConfiguration() throws Exception {
    enableDjango();
    DjangoFacetConfiguration configuration = DjangoFacet.getInstance(module()).getConfiguration();
    FacetType<?, ?> type = FacetType.EP_NAME.getExtensionList().stream().filter(t -> t.getStringId().equals("django")).findFirst().orElseThrow();
    assertEquals("Django", type.getPresentableName());
    // The editor context supplies only the project and module; the second argument is an empty
    // lambda, and only the first tab is used.
    FacetEditorTab tab = configuration.createEditorTabs(new FacetEditorContext() {
      @Override public Project getProject() { return HostFixture.project(); }

      @Override public Module getModule() { return module(); }
    }, () -> { })[0];
    JComponent component = tab.createComponent();
    // After `reset`, the tab mirrors the configuration and reports no change.
    tab.reset();
    assertFalse(tab.isModified());
    find(component, AbstractButton.class, "Do not use Django test runner").doClick();
    assertTrue(tab.isModified());
    // `apply` writes into the same configuration object read above, so the flag is visible on it
    // directly.
    tab.apply();
    assertTrue(configuration.doNotUseTestRunner());
  }

  @Test
  void consolePageOnlyWithTheFacet() throws Exception {
    PyConsoleOptionsProvider django = PyConsoleOptionsProvider.EP_NAME.getExtensionList().stream()
      .filter(p -> p.getName().equals("Django Console")).findFirst().orElseThrow();
    // The not-applicable check runs only when the facet is absent at this point.
    if (!DjangoFacet.isPresent(module())) assertFalse(django.isApplicableTo(HostFixture.project()));
    enableDjango();
    assertTrue(django.isApplicableTo(HostFixture.project()));
    // The Django console's start script must call the shell helper with the project root.
    assertTrue(django.getSettings(HostFixture.project()).getCustomStartScript().contains("django_manage_shell.run(PROJECT_ROOT)"));
  }

  @Test
  void createTemplateMakesTheTemplateAndItsFolders() {
    DjangoTemplateFileFactory factory = CreateTemplateDialog.createTemplateFileFactory();
    // A path that climbs out of the root, an absolute path and a path with an empty segment are
    // all rejected; a plain relative path with one folder is accepted.
    assertFalse(factory.isValid("../outside.html"));
    assertFalse(factory.isValid("/abs.html"));
    assertFalse(factory.isValid("polls//detail.html"));
    assertTrue(factory.isValid("polls/detail.html"));
    // The project's base folder as a PSI directory is the root the template path is resolved
    // against.
    PsiDirectory root = PsiManager.getInstance(HostFixture.project()).findDirectory(HostFixture.project().getBaseDir());
    assertFalse(factory.exists(root, "polls/detail.html"));
    // Creating `polls/detail.html` also creates the missing `polls` folder, after which `exists`
    // reports it.
    assertNotNull(factory.createTemplate(root, "polls/detail.html"));
    assertTrue(factory.exists(root, "polls/detail.html"));
  }
}
