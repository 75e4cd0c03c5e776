// Stand-in for the IDE host's AbstractTreeClassChooserDialog: a dialog choosing an element by name (the names
// typed are looked up with getClassesByName) or in a tree; the stand-in shows no dialog.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.List;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractTreeClassChooserDialog<T extends PsiNamedElement> implements TreeChooser<T> {
  private final Filter<T> myFilter;
  private final T mySelected;

  protected AbstractTreeClassChooserDialog(String title, Project project, GlobalSearchScope scope, Class<T> elementClass,
                                           Filter<T> classFilter, T initialClass) {
    myFilter = classFilter != null ? classFilter : element -> true;
    mySelected = initialClass;
  }

  protected abstract T getSelectedFromTreeUserObject(DefaultMutableTreeNode node);

  protected abstract List<T> getClassesByName(String name, boolean checkBoxState, String pattern, GlobalSearchScope searchScope);

  public Filter<T> getFilter() {
    return myFilter;
  }

  @Override
  public T getSelected() {
    // Gives the initial element; the IDE gives what the user picked.
    return mySelected;
  }
}
