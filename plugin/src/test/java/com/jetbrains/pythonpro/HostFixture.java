package com.jetbrains.pythonpro;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * What the tests share: the descriptor loaded through the stand-in host (no registered class may fail to load),
 * a project, and files made from text, typed by the registered file types.
 */
public final class HostFixture {
  private static Project ourProject;

  private HostFixture() {
  }

  public static synchronized Project project() {
    if (ourProject == null) {
      List<String> problems = PluginDescriptorLoader.loadAll(HostFixture.class.getClassLoader());
      assertEquals(List.of(), problems, "registered classes that failed to load");
      try {
        ourProject = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("project").toString());
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return ourProject;
  }

  public static PsiFile parse(String fileName, String text) {
    Project project = project();
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(fileName);
    return PsiFileFactory.getInstance(project).createFileFromText(fileName, type, text);
  }
}
