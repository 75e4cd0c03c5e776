/*
 * Checks that the live-preview editor provider accepts a .djhtml file only when it lies in a
 * template folder of a Django module, and what editor it creates for one. The facet is added and
 * the template folders set before the provider is asked, and two files with the same text are used
 * so that only their location differs. file converts a written path into its virtual file.
 */
package com.jetbrains.django.lang.template;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.TextEditorWithPreview;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.lang.template.livepreview.DjangoTemplatePreviewFileEditorProvider;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The live preview's registered editor provider takes only templates under the Django module's template folders; its
 * editor shows the template beside the preview, which asks for a running Django server while none runs.
 */
class DjangoLivePreviewTest {
  @Test
  void templatesInTheTemplateFoldersOpenWithThePreview() throws Exception {
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("preview").toString());
    // The interpreter is set before the module is read, as getModules()[0] depends on it.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    Module module = ModuleManager.getInstance(project).getModules()[0];
    // The facet is added with its default configuration; the provider is expected to take files
    // only in modules that have it.
    DjangoFacetType.createDjangoFacet(module, DjangoFacetType.getInstance().createDefaultConfiguration());
    Path templates = Files.createDirectories(Path.of(project.getBasePath(), "templates"));
    // other.djhtml has the same text as page.djhtml but sits outside the template folder, so it
    // must be rejected.
    VirtualFile outside = file(Files.writeString(Path.of(project.getBasePath(), "other.djhtml"), "<p>{{ x }}</p>"));
    VirtualFile template = file(Files.writeString(templates.resolve("page.djhtml"), "<p>{{ x }}</p>"));
    // Only the "templates" folder is registered, so page.djhtml is inside it and other.djhtml is
    // not.
    TemplatesService.getInstance(module).setTemplateFolders(file(templates));
    FileEditorProvider provider = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList().stream()
      .filter(DjangoTemplatePreviewFileEditorProvider.class::isInstance).findFirst().orElseThrow();
    // [true, false] shows acceptance depends on location alone, because both files have the same
    // name extension and text.
    assertEquals(List.of(true, false), List.of(provider.accept(project, template), provider.accept(project, outside)));

    FileEditor editor = provider.createEditor(project, template);
    // The editor is expected to show both text and preview, with the preview as its own named
    // editor.
    assertEquals(List.of("DjangoTemplateEditorWithPreview", TextEditorWithPreview.Layout.SHOW_EDITOR_AND_PREVIEW, "DjangoTemplatePreviewFileEditor"),
                 List.of(editor.getName(), ((TextEditorWithPreview)editor).getLayout(), ((TextEditorWithPreview)editor).getPreviewEditor().getName()));
  }

  private static VirtualFile file(Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }
}
