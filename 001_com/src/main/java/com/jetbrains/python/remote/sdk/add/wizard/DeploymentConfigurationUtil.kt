/*
 * Shows balloon notifications in the "Deployment" group that tell the user a deployment or SSH
 * configuration was created, each with an action that opens the matching settings page. Showing
 * the notification and opening the settings both go through invokeLaterNonModal, so they run on
 * the UI thread only once no modal dialog is open. handleSshSdkSwitch picks one of two
 * notification kinds depending on whether a server id is given.
 */
@file:JvmName("DeploymentConfigurationUtil")

package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.ssh.config.unified.SshConfig
import com.intellij.ssh.ui.unified.SshConfigConfigurable
import com.jetbrains.plugins.webDeployment.WDBundle
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable
import com.jetbrains.python.remote.PySshInterpreterBundle

/**
 * Looked up once, when the file-level class is initialized, and shared by both "created"
 * notifications.
 */
private val notificationGroup: NotificationGroup =
  NotificationGroupManager.getInstance().getNotificationGroup("Deployment")

/**
 * A non-null id is matched against every server across all groups, and nothing is shown when no
 * server has that id. A null id always shows the disabled notification.
 */
fun handleSshSdkSwitch(project: Project, webServerConfigId: String?) {
  val notification = if (webServerConfigId != null) {
    GroupedServersConfigManager.getInstance(project).flattenedServers
      .find { it.getId() == webServerConfigId }
      ?.let { HandleSshSdkSwitchNotification(project, it) }
      ?: return
  }
  else {
    HandleSshSdkDisabledNotification(project)
  }
  notification.notify(project)
}

/**
 * The message text is built right away on the calling thread, but the notification is only created
 * inside the deferred block. The project may be null, and the same value is passed on to notify
 * and to the settings dialog.
 */
fun notifyLaterThatDeploymentConfigurationCreated(project: Project?, webServerConfig: WebServerConfig) {
  val host = webServerConfig.fileTransferConfig.host
  val message = WDBundle.message("deployment.configuration.message", host)
  invokeLaterNonModal {
    val notification = notificationGroup.createNotification(message, NotificationType.INFORMATION)
    notification
      .addAction(object : AnAction(PySshInterpreterBundle.message("deployment.configuration.action")) {
        // Opening the settings is deferred again, because the click can happen while some other
        // modal dialog is open.
        override fun actionPerformed(e: AnActionEvent) {
          showDeploymentOptions(project)
        }
      })
      .notify(project)
  }
}

/**
 * This mirrors the deployment variant, but it uses the SSH host and opens the main SSH
 * configurations page.
 */
fun notifyLaterThatSshConfigurationCreated(project: Project?, sshConfig: SshConfig) {
  val host = sshConfig.host
  val message = WDBundle.message("ssh.configuration.message", host)
  invokeLaterNonModal {
    val notification = notificationGroup.createNotification(message, NotificationType.INFORMATION)
    notification
      .addAction(object : AnAction(WDBundle.message("ssh.configuration.action.text")) {
        override fun actionPerformed(e: AnActionEvent) {
          showSshOptions(project)
        }
      })
      .notify(project)
  }
}

private fun showDeploymentOptions(project: Project?) {
  invokeLaterNonModal {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, DeploymentConfigurable::class.java)
  }
}

private fun showSshOptions(project: Project?) {
  invokeLaterNonModal {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, SshConfigConfigurable.Main::class.java)
  }
}

/**
 * The non-modal state holds the runnable back while any modal dialog, such as the wizard, is
 * showing.
 */
private fun invokeLaterNonModal(runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater({ runnable() }, ModalityState.nonModal())
}
