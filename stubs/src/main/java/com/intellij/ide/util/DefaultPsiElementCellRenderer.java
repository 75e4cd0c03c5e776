// Stand-in for the IDE host's DefaultPsiElementCellRenderer: the list cell of a PSI element (text and icon).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;

public class DefaultPsiElementCellRenderer extends DefaultListCellRenderer {
  public String getElementText(PsiElement element) {
    // Full element text here; the IDE shows its name.
    return element.getText();
  }

  protected Icon getIcon(PsiElement element) {
    return element.getIcon(getIconFlags());
  }

  protected int getIconFlags() {
    return 0;
  }
}
