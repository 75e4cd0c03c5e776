// Stand-in for the host Python plug-in's PyElementListCellRenderer: lists Python elements by name.
package com.jetbrains.python.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import javax.swing.DefaultListCellRenderer;

public class PyElementListCellRenderer extends DefaultListCellRenderer {
  public String getElementText(PsiElement element) {
    return element instanceof PsiNamedElement named && named.getName() != null ? named.getName() : element.getText();
  }
}
