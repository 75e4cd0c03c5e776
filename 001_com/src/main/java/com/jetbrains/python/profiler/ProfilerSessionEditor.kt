/*
 * Shows a profiler session as an editor tab. The editor wraps one ProfilerView built from the
 * session file's stats and path mapping, and gives that view's panel to the platform as both its
 * component and its focus target. The view is created while the editor is constructed and is
 * released along with it. State, modification and property listeners do nothing because nothing
 * here can be edited.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import javax.swing.JPanel

class ProfilerSessionEditor(val project: Project, private val sessionFile: ProfilerSessionVirtualFileImpl) : UserDataHolderBase(), FileEditor {

  /**
   * Built during construction with this editor as parent, so the view's lifetime follows the
   * editor's.
   */
  private val profilerSessionComponent: JComponent = createProfilerSessionComponent(project, sessionFile.profileStats, sessionFile.localPathFunction, this)

  override fun getName(): String {
    return sessionFile.name
  }

  override fun getComponent(): JComponent {
    return profilerSessionComponent
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return profilerSessionComponent
  }

  override fun setState(state: FileEditorState) {
    // Do nothing
  }


  override fun isModified(): Boolean = false

  override fun isValid(): Boolean = true

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {
    // Do nothing
  }

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {
    // Do nothing
  }

  override fun getFile(): ProfilerSessionVirtualFileImpl = sessionFile

  override fun dispose() {
  }

  private fun createProfilerSessionComponent(project: Project,
                                     profileStats: ProfileStats,
                                     localPathFunction: (String) -> String,
                                     parent: Disposable): JComponent {
    val panel = JPanel(BorderLayout())
    val profileView = ProfilerView()
    // Registered before init, so disposables that init adds under the view, such as the call graph
    // builder, belong to a tree already tied to the editor.
    Disposer.register(parent, profileView)
    profileView.init(project, profileStats, localPathFunction)
    panel.add(profileView.mainPanel)
    return panel
  }
}
