// Stand-in for the host Python plug-in's PyLineBreakpointType: only its check of whether a line holds code the
// debugger can stop at.
package com.jetbrains.python.debugger;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

public final class PyLineBreakpointType {
  private PyLineBreakpointType() {
  }

  /**
   * Sets stoppable when some token on the line (of a file of the file type) is not of an unstoppable token type and
   * lies within no element of an unstoppable class.
   */
  public static void lineHasStoppablePsi(Project project, VirtualFile file, int line, FileType fileType, Document document,
                                         Class[] unstoppableElements, Set<IElementType> unstoppableElementTypes, Ref<Boolean> stoppable) {
    if (file.getFileType() != fileType || line < 0 || line >= document.getLineCount()) return;
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) return;
    for (int offset = document.getLineStartOffset(line); offset < document.getLineEndOffset(line); offset++) {
      PsiElement leaf = psiFile.findElementAt(offset);
      if (leaf == null || unstoppableElementTypes.contains(leaf.getNode().getElementType()) || within(leaf, unstoppableElements)) continue;
      stoppable.set(true);
      return;
    }
  }

  private static boolean within(PsiElement leaf, Class[] classes) {
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      for (Class aClass : classes) {
        if (aClass.isInstance(e)) return true;
      }
    }
    return false;
  }
}
