// Stand-in for the IDE host's PsiElementListNavigator: the popup listing targets to go to (the stand-in shows none).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.NavigatablePsiElement;

import javax.swing.ListCellRenderer;
import java.awt.event.MouseEvent;

public final class PsiElementListNavigator {
  private PsiElementListNavigator() {
  }

  public static void openTargets(MouseEvent e, NavigatablePsiElement[] targets, String title, String findUsagesTitle,
                                 ListCellRenderer<?> listRenderer) {
  }
}
