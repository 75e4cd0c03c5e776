// Stand-in for the IDE host's GutterIconNavigationHandler: what a click on a gutter icon does.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.awt.event.MouseEvent;

@FunctionalInterface
public interface GutterIconNavigationHandler<T extends PsiElement> {
  void navigate(MouseEvent e, T elt);
}
