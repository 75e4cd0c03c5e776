// Stand-in for the IDE host's PsiElementListNavigator: the popup listing targets to go to (the stand-in prints the title and
// each target's text as the renderer gives it, with its file and offset).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.NavigatablePsiElement;

import javax.swing.ListCellRenderer;
import java.awt.event.MouseEvent;

public final class PsiElementListNavigator {
  private PsiElementListNavigator() {
  }

  /**
   * The mouse event and the find-usages title are ignored here.
   */
  public static void openTargets(MouseEvent e, NavigatablePsiElement[] targets, String title, String findUsagesTitle,
                                 ListCellRenderer<?> listRenderer) {
    System.out.println("    " + title + ":");
    for (NavigatablePsiElement target : targets) {
      String text = listRenderer instanceof com.jetbrains.python.codeInsight.PyElementListCellRenderer renderer ? renderer.getElementText(target)
                    : listRenderer instanceof com.intellij.ide.util.DefaultPsiElementCellRenderer renderer ? renderer.getElementText(target)
                    : target.getText();
      System.out.println("      " + text + " (" + target.getContainingFile().getVirtualFile().getPath() + " at " + target.getTextOffset() + ")");
    }
  }
}
