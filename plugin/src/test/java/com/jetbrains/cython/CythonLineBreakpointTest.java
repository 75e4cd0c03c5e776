/*
 * Checks which lines the Cython line breakpoint type accepts. stoppableLines writes the text to a
 * file under the project base directory and picks the registered line breakpoint type by its
 * title. It then asks canPutAt about each zero-based line of the text.
 */
package com.jetbrains.cython;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CythonLineBreakpointTest {
  private static List<Integer> stoppableLines(String name, String text) throws IOException {
    Project project = HostFixture.project();
    // The file is written first so that the lookup on the next line can find it under the base
    // directory.
    Files.writeString(Path.of(project.getBaseDir().getPath(), name), text);
    VirtualFile file = project.getBaseDir().findFileByRelativePath(name);
    XLineBreakpointType<?> type = XLineBreakpointType.EXTENSION_POINT_NAME.getExtensionList().stream()
      .filter(t -> t.getTitle().equals("Cython Line Breakpoint")).findFirst().orElseThrow();
    List<Integer> lines = new ArrayList<>();
    // Lines are counted by splitting the text on newlines and are zero-based, as canPutAt expects.
    for (int line = 0; line < text.split("\n").length; line++) if (type.canPutAt(file, line, project)) lines.add(line);
    return lines;
  }

  @Test
  void declarationOnlyLinesAreRefused() throws IOException {
    String text = """
      # comment
      cdef int n = 3
      cdef struct P:
          int x
      def f(int k):
          '''doc'''
          cdef double d
          return k * n
      """;
    assertEquals(List.of(2, 4, 7), stoppableLines("bp.pyx", text));
    // The same text in a .py file accepts no line at all.
    assertEquals(List.of(), stoppableLines("bp.py", text));
  }
}
