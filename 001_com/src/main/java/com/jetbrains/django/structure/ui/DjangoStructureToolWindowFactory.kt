/*
 * Builds the Django structure tool window and brings it forward once per project. init sets the
 * stripe title. If the Project view is already visible, it schedules a one-time show of this
 * window. Otherwise it listens for tool window events and schedules the show the first time the
 * Project view appears. createToolWindowContent places a single non-closable DjangoStructureView
 * into the window.
 */
package com.jetbrains.django.structure.ui

import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.jetbrains.django.ui.DjangoBundle

@Suppress("UnstableApiUsage")
class DjangoStructureToolWindowFactory : DumbAware, ToolWindowFactory {
  override fun init(toolWindow: ToolWindow) {
    toolWindow.stripeTitle = DjangoBundle.message("django.structure.tool.window.title")

    // Show the Django structure once per project, as soon as the Project view is visible
    val projectToolWindow = ToolWindowManager.getInstance(toolWindow.project).getToolWindow(ToolWindowId.PROJECT_VIEW)
    // If the Project view is not registered, or is hidden, the decision is deferred to the
    // listener.
    if (projectToolWindow != null && projectToolWindow.isVisible) {
      promoteDjangoStructureOnceForProject(toolWindow)
    }
    else {
      observeVisibilityOfProjectView(toolWindow)
    }
  }

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    val contentManager = toolWindow.contentManager
    val content = contentManager.factory.createContent(DjangoStructureView(project, toolWindow), null, false)
    // The view is the window's only content, so closing it is disabled.
    content.isCloseable = false
    contentManager.addContent(content)
    toolWindow.setHelpId("django.structure.toolwindow")
  }

  private fun observeVisibilityOfProjectView(djangoStructureToolWindow: ToolWindow) {
    // The listener disconnects itself after the first Project view show, so later shows are
    // ignored.
    val connection = djangoStructureToolWindow.project.messageBus.connect()
    connection.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowShown(toolWindow: ToolWindow) {
        if (toolWindow.id == ToolWindowId.PROJECT_VIEW) {
          promoteDjangoStructureOnceForProject(djangoStructureToolWindow)
          connection.disconnect()
        }
      }
    })
  }

  private fun promoteDjangoStructureOnceForProject(djangoStructureToolWindow: ToolWindow) {
    // RunOnceUtil marks the task id as done for this project, so later calls skip the block.
    // invokeLater moves the actual show out of the current call, which may still be inside init.
    RunOnceUtil.runOnceForProject(djangoStructureToolWindow.project, OPEN_DJANGO_STRUCTURE_TASK_ID) {
      ToolWindowManager.getInstance(djangoStructureToolWindow.project).invokeLater {
        djangoStructureToolWindow.show()
      }
    }
  }

  companion object {
    /**
     * This id is the key under which the one-time show is recorded. Renaming it would let the show
     * run once more for every project.
     */
    private const val OPEN_DJANGO_STRUCTURE_TASK_ID = "OpenDjangoStructureViewOnStart"
  }
}
