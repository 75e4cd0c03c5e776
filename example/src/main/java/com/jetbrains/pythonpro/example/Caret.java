package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of the project and a caret in it, given as {@code <path> <line>:<column>} (both counted from 1).
 */
final class Caret {
  final PsiFile file;
  final int offset;

  private Caret(PsiFile file, int offset) {
    this.file = file;
    this.offset = offset;
  }

  static Caret of(Project project, String path, String position) {
    VirtualFile virtualFile = project.getBaseDir().findFileByRelativePath(path);
    if (virtualFile == null) {
      System.err.println("no such file: " + path);
      System.exit(1);
    }
    PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    String[] parts = position.split(":");
    String text = file.getText();
    // The limit -1 keeps trailing empty strings, so the empty last line after a final newline is a
    // valid line.
    String[] lines = text.split("\n", -1);
    int lineNumber = Integer.parseInt(parts[0]);
    // The column may be one past the line's length, which is the caret at the line's end: for
    // "abc", columns 1 to 4 are accepted.
    if (lineNumber < 1 || lineNumber > lines.length || Integer.parseInt(parts[1]) < 1 || Integer.parseInt(parts[1]) > lines[lineNumber - 1].length() + 1) {
      System.err.println("no such position in " + path + ": " + position);
      System.exit(1);
    }
    int offset = 0;
    // The offset moves past one '\n' for each earlier line. For "ab\ncd" at 2:2, the offset is 3,
    // then 3 + 2 - 1 = 4, which is 'd'.
    for (int line = 1; line < Integer.parseInt(parts[0]); line++) offset = text.indexOf('\n', offset) + 1;
    return new Caret(file, offset + Integer.parseInt(parts[1]) - 1);
  }

  /**
   * All references at the offset, as the host asks them (a multi-reference): those of the element there and of each
   * element around it whose range in the element holds the offset, innermost first.
   */
  static List<PsiReference> referencesAt(PsiElement leaf, int offset) {
    List<PsiReference> result = new ArrayList<>();
    // The walk goes outward and stops before the file, so references of the file itself are not
    // collected.
    for (PsiElement element = leaf; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      int inElement = offset - element.getTextRange().getStartOffset();
      for (PsiReference reference : element.getReferences()) {
        // Both ends are inclusive, so a caret just after a reference's last character still
        // counts.
        if (reference.getRangeInElement().getStartOffset() <= inElement && inElement <= reference.getRangeInElement().getEndOffset()) {
          result.add(reference);
        }
      }
    }
    return result;
  }
}
