// Stand-in for the IDE host's RenameRefactoring: renames an element (a file: on disk, under its folder) and tells
// each usage's reference the new name.
package com.intellij.refactoring;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.util.MoveRenameUsageInfo;
import com.intellij.usageView.UsageInfo;

import java.io.IOException;
import java.io.UncheckedIOException;

public class RenameRefactoring {
  private final PsiElement myElement;
  private final String myNewName;

  public RenameRefactoring(PsiElement element, String newName) {
    myElement = element;
    myNewName = newName;
  }

  public void setSearchInComments(boolean value) {
  }

  public void setSearchInNonJavaFiles(boolean value) {
  }

  public void setPreviewUsages(boolean value) {
  }

  public boolean preprocessUsages(Ref<UsageInfo[]> usages) {
    return true;
  }

  /**
   * Unlike the host, this renames only a file, moving it on disk directly rather than through the
   * host's file system, and then updates each MoveRenameUsageInfo reference.
   */
  public void doRefactoring(UsageInfo[] usages) {
    if (myElement instanceof PsiFile) {
      try {
        java.nio.file.Path path = ((PsiFile)myElement).getVirtualFile().toNioPath();
        java.nio.file.Files.move(path, path.resolveSibling(myNewName));
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    for (UsageInfo usage : usages) {
      if (usage instanceof MoveRenameUsageInfo && ((MoveRenameUsageInfo)usage).getReference() != null) {
        ((MoveRenameUsageInfo)usage).getReference().handleElementRename(myNewName);
      }
    }
  }
}
