// Stand-in for the IDE host's DefaultGutterIconNavigationHandler: clicking the icon goes to one of these elements.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public class DefaultGutterIconNavigationHandler<T extends PsiElement> implements GutterIconNavigationHandler<T> {
  private final Collection<? extends PsiElement> myReferences;
  private final String myTitle;

  public DefaultGutterIconNavigationHandler(Collection<? extends PsiElement> references, String title) {
    myReferences = references;
    myTitle = title;
  }

  public Collection<? extends PsiElement> getReferences() { return myReferences; }

  public String getTitle() { return myTitle; }

  /**
   * Empty here; the host navigates, with a popup for several elements.
   */
  @Override
  public void navigate(java.awt.event.MouseEvent e, T elt) {
  }

  /** How the elements are listed in the popup. */
  protected javax.swing.ListCellRenderer<?> createListCellRenderer() {
    return new javax.swing.DefaultListCellRenderer();
  }
}
