package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.python.remote.PySshInterpreterBundle

/**
 * Tells that a module's interpreter no longer runs on a deployment server and offers to switch off the automatic
 * upload of project files to the default deployment server.
 */
internal class HandleSshSdkDisabledNotification(project: Project)
  : Notification("Deployment", PySshInterpreterBundle.message("ssh.sdk.disabled.notification.text"), NotificationType.INFORMATION) {
  init {
    addAction(object : AnAction(PySshInterpreterBundle.message("ssh.sdk.disabled.notification.action.turn.off.upload")) {
      override fun actionPerformed(e: AnActionEvent) {
        // Turns off automatic upload for the whole project, not only for the module.
        PublishConfig.getInstance(project).autoUploadState = PublishConfig.AutoUploadState.NEVER
        // Expiring hides the notification, so the action can't be run twice.
        expire()
      }
    })
  }
}
