/*
 * Posts error notifications under the "PyDataViewer" group through one shared instance. Callers
 * give a title, a subtitle and the body text.
 */
package com.jetbrains.python.scientific.powerfuldataviewer

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType

/**
 * The data viewer's error notifications (failed exports).
 */
class DataViewerNotificationGroup private constructor() {
  fun showNotification(title: String, subtitle: String, content: String) {
    val notification = Notification(GROUP_ID, title, content, NotificationType.ERROR)
    notification.setSubtitle(subtitle)
    // No project is passed, so the notification is not bound to any one project.
    notification.notify(null)
  }

  companion object {
    const val GROUP_ID = "PyDataViewer"
    private val INSTANCE = DataViewerNotificationGroup()

    @JvmStatic
    fun getInstance(): DataViewerNotificationGroup = INSTANCE
  }
}
