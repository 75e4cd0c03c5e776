package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.PySshInterpreterBundle

/**
 * Tells that a module's interpreter now runs on the deployment server [webServerConfig] and offers to make that server
 * the project's default deployment server.
 */
internal class HandleSshSdkSwitchNotification(project: Project, webServerConfig: WebServerConfig)
  : Notification("Deployment", PySshInterpreterBundle.message("ssh.sdk.switch.notification.text", webServerConfig.name),
                 NotificationType.INFORMATION) {
  init {
    addAction(object : AnAction(PySshInterpreterBundle.message("ssh.sdk.switch.notification.action.make.default")) {
      override fun actionPerformed(e: AnActionEvent) {
        // Makes the server the project's default one, under its own name.
        PublishConfig.getInstance(project).setDefaultServer(webServerConfig, webServerConfig.name)
        // The notification is expired once the action has run; it has nothing more to offer.
        expire()
      }
    })
  }
}
