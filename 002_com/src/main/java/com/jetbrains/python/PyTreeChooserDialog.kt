/*
 * Base class for tree chooser dialogs over named PSI elements. It passes the title, element class,
 * project, scope, optional filter and initial value on to AbstractTreeClassChooserDialog. Name
 * lookups go through findElements, which each subclass supplies.
 */
package com.jetbrains.python

import com.intellij.ide.util.AbstractTreeClassChooserDialog
import com.intellij.ide.util.TreeChooser
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.search.GlobalSearchScope

import javax.swing.tree.DefaultMutableTreeNode

abstract class PyTreeChooserDialog<T : PsiNamedElement>(title: String,
                                                        clazz: Class<T>,
                                                        project: Project,
                                                        scope: GlobalSearchScope,
                                                        classFilter: TreeChooser.Filter<T>?,
                                                        initialValue: T?) : AbstractTreeClassChooserDialog<T>(title, project, scope, clazz,
                                                                                                              classFilter, initialValue) {
  /**
   * Returns null for every node, so no selection is ever read from a tree node's user object.
   */
  override fun getSelectedFromTreeUserObject(node: DefaultMutableTreeNode?): Nothing? {
    return null
  }

  override fun getClassesByName(name: String?,
                                checkBoxState: Boolean,
                                pattern: String?,
                                searchScope: GlobalSearchScope?): List<T> {
    // The !! makes a null name or searchScope throw NullPointerException. Results from
    // findElements are kept only if the dialog's filter accepts them. checkBoxState and pattern
    // are ignored.
    return findElements(name!!, searchScope!!).filter(getFilter()::isAccepted).toMutableList()
  }

  abstract fun findElements(name: String, searchScope: GlobalSearchScope): Collection<T>
}
