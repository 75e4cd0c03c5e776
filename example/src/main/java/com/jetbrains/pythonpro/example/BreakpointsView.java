package com.jetbrains.pythonpro.example;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

import java.util.List;

/**
 * {@code breakpoints <path>}: for each line of the file, the registered line breakpoint types that can be put at it
 * (what a click in the editor's gutter would set).
 */
final class BreakpointsView {
  private BreakpointsView() {
  }

  static void show(Project project, List<String> args) {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(args.get(0));
    Document document = FileDocumentManager.getInstance().getDocument(file);
    // Lines are counted from 0 for canPutAt and printed from 1.
    for (int line = 0; line < document.getLineCount(); line++) {
      StringBuilder types = new StringBuilder();
      for (XLineBreakpointType<?> type : XLineBreakpointType.EXTENSION_POINT_NAME.getExtensionList()) {
        // Titles are appended with no separator, so several types run together.
        if (type.canPutAt(file, line, project)) types.append(type.getTitle());
      }
      // The line end offset excludes the line break, so the text printed has no newline.
      String text = document.getText().substring(document.getLineStartOffset(line), document.getLineEndOffset(line));
      System.out.printf("  %3d %-26s %s%n", line + 1, types.length() == 0 ? "-" : types, text);
    }
  }
}
