/*
 * Tests the template root type provider registered for Python modules. A fresh project with a
 * web/templates folder is opened, and that folder is stored as the module's template folder. The
 * provider's folders, ownership and warning are then checked through a content entries editor.
 * Setting a language on the templates service clears the warning text, which the test reads from
 * the same label. disposeUIResources releases the provider's UI at the end.
 */
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ContentFolder;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.python.module.PyContentEntriesEditor;
import com.jetbrains.python.module.PyRootTypeProvider;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The "Template" folder type of the project structure page. */
class PyTemplateRootProviderTest {
  @Test
  void templateFoldersAreMarkedAndWarnUntilALanguageIsChosen() throws IOException {
    HostFixture.project();
    Path base = Files.createTempDirectory("roots");
    Files.createDirectories(base.resolve("web/templates"));
    Project project = ProjectManager.getInstance().loadAndOpenProject(base.toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    TemplatesService templates = TemplatesService.getInstance(module);
    // The folder is looked up relative to the project base directory, so it must exist on disk,
    // which the earlier createDirectories ensures.
    templates.setTemplateFolders(project.getBaseDir().findFileByRelativePath("web/templates"));

    // Takes the first registered root type provider and expects it to be the template one.
    PyRootTypeProvider provider = ExtensionPointName.<PyRootTypeProvider>create("Pythonid.pyRootTypeProvider").getExtensionList().get(0);
    PyContentEntriesEditor editor = new PyContentEntriesEditor(module);
    // reset with an empty runnable binds the provider to the editor and module. createFolders then
    // reads the template folders for the first content entry.
    provider.reset(() -> { }, editor, module);
    ContentFolder[] folders = provider.createFolders(editor.getContentEntries().get(0));
    assertEquals("templates", folders[0].getFile().getName());
    assertTrue(provider.isMine(folders[0]));
    // Nothing has changed since reset, so the provider reports no modification.
    assertFalse(provider.isModified(module));
    JLabel warning = (JLabel)editor.getWarningPanel().getComponent();
    assertEquals("Template folders are set, but no template language is selected for the module", warning.getText());
    templates.setTemplateLanguage("Mako");
    assertEquals("", warning.getText(), "choosing a language validates again");
    // Releases the provider's UI once the checks are done.
    provider.disposeUIResources(module);
  }
}
