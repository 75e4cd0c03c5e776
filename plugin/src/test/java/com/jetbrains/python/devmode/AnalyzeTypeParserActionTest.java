/*
 * Checks the `PyAnalyzeTypeParser` action. It is hidden without a selected file, and on a folder
 * it prints, for each file or folder, its name and any docstring types that fail to parse, then
 * the totals. `event` builds an action event whose data context answers only the project and
 * virtual-file keys.
 */
package com.jetbrains.python.devmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class AnalyzeTypeParserActionTest {
  private static AnActionEvent event(Project project, VirtualFile file) {
    // Any other data key gets null, and a null file is how the test models having no selection.
    return AnActionEvent.createFromDataContext("ProjectViewPopup", new Presentation(), id ->
      CommonDataKeys.PROJECT.getName().equals(id) ? project : CommonDataKeys.VIRTUAL_FILE.getName().equals(id) ? file : null);
  }

  @Test
  void countsDocstringTypesOfAFolderAndPrintsTheFailures() throws Exception {
    Project project = HostFixture.project();
    // The folder is created inside the project's base path so that its files belong to the
    // project.
    Path dir = Files.createTempDirectory(Path.of(project.getBasePath()), "types");
    Files.createDirectory(dir.resolve("pkg"));
    // The docstring holds four type declarations. The test expects `dict of (str, Circle)` to fail
    // and the other three to parse.
    Files.writeString(dir.resolve("pkg/a.py"), "def f(x, y, z):\n    \"\"\"\n    :type x: unicode or None\n    :type y: list of Shape\n"
                                               + "    :type z: dict of (str, Circle)\n    :rtype: tuple of (int, int)\n    \"\"\"\n");
    Files.writeString(dir.resolve("pkg/b.py"), "class Shape:\n    pass\n");
    AnAction action = ActionManager.getInstance().getAction("PyAnalyzeTypeParser");
    AnActionEvent withoutFile = event(project, null);
    action.update(withoutFile);
    assertFalse(withoutFile.getPresentation().isVisible());

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Standard output is captured with auto-flush and restored in `finally`, even when the action
    // throws.
    System.setOut(new PrintStream(printed, true));
    try {
      action.actionPerformed(event(project, LocalFileSystem.getInstance().findFileByPath(dir.resolve("pkg").toString())));
    }
    finally {
      System.setOut(out);
    }
    // The expected order is `a.py` with its failure, then `b.py`, then the folder name `pkg`, then
    // the two totals. The final empty string adds a trailing line separator.
    assertEquals(String.join(System.lineSeparator(), "a.py", "Failed to parse type: dict of (str, Circle)", "b.py", "pkg",
                             "Total type declarations: 4", "Successfully parsed type declarations: 3", ""), printed.toString());
  }
}
