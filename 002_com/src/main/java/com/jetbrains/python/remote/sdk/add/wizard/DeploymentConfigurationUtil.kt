/*
 * Sets up deployment after a remote server configuration has been created. It shows a balloon
 * notification whose action opens the deployment settings. When uploads are requested, it also
 * uploads the locally mapped roots to the server and turns on automatic upload. Each public entry
 * point defers its work through invokeLaterNonModal, so the work runs on the UI thread only once
 * no modal dialog is showing. Both upload steps read or change the same PublishConfig that the
 * caller passes in.
 */
@file:JvmName("DeploymentConfigurationUtil")

package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener
import com.jetbrains.plugins.webDeployment.ExecutionContext
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker
import com.jetbrains.plugins.webDeployment.TransferTask
import com.jetbrains.plugins.webDeployment.WDBundle
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil
import com.jetbrains.plugins.webDeployment.config.PublishConfig
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow
import com.jetbrains.plugins.webDeployment.ui.config.DeploymentConfigurable
import com.jetbrains.plugins.webDeployment.ui.config.SettingsDeployable

// Setup deployment configuration and (optionally) publish project sources to
// the remote server

private val notificationGroup = NotificationGroup("Deployment", NotificationDisplayType.BALLOON, true)

/**
 * With uploadChanges false this schedules an empty runnable and does nothing. Otherwise the upload
 * task is started before auto-upload is switched on, and both happen inside the same deferred
 * runnable.
 */
fun setupPublishOptions(project: Project,
                        webServerConfig: WebServerConfig,
                        publishConfig: PublishConfig,
                        uploadChanges: Boolean) {
  invokeLaterNonModal {
    if (uploadChanges) {
      uploadPublishConfigToServer(project, webServerConfig, publishConfig)
      enableAutoUploadChanges(webServerConfig, publishConfig)
    }
  }
}

/**
 * The host and the message text are read right away on the caller's thread. Only the notification
 * itself waits until no modal dialog is open. The project may be null here and is passed unchanged
 * to notify and to the settings dialog.
 */
fun notifyLaterThatDeploymentConfigurationCreated(project: Project?, webServerConfig: WebServerConfig) {
  val fileTransferConfig = webServerConfig.fileTransferConfig

  val host = fileTransferConfig.host
  val message = "Deployment configuration to $host has been created."

  invokeLaterNonModal {
    notificationGroup
        .createNotification("", message, NotificationType.INFORMATION, null)
        .addAction(object : AnAction("Configure...") {
          // Clicking "Configure..." goes through another non-modal deferral before the deployment
          // settings page opens.
          override fun actionPerformed(e: AnActionEvent?) {
            showDeploymentOptions(project)
          }
        })
        .notify(project)
  }
}

/**
 * Sets this server as the default for publishing and sets auto-upload to ALWAYS. It then publishes
 * a deployment-config change on the application message bus. syncPublisher delivers the change to
 * listeners on the current thread before this method returns.
 */
private fun enableAutoUploadChanges(webServerConfig: WebServerConfig,
                                    publishConfig: PublishConfig) {
  publishConfig.setDefaultServerIdAndName(webServerConfig.id, webServerConfig.name)
  publishConfig.autoUploadState = PublishConfig.AutoUploadState.ALWAYS

  val application = ApplicationManager.getApplication()
  val topic = WebDeploymentTopics.DEPLOYMENT_CONFIG
  (application.messageBus.syncPublisher(topic) as DeploymentConfigChangeListener).deploymentConfigChanged()
}

private fun showDeploymentOptions(project: Project?) {
  invokeLaterNonModal {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, DeploymentConfigurable::class.java)
  }
}

private fun uploadPublishConfigToServer(project: Project,
                                        webServerConfig: WebServerConfig,
                                        publishConfig: PublishConfig) {
  // The server config is wrapped as a deployable, which is the form the transfer task needs.
  val server = SettingsDeployable.create(webServerConfig)

  // Any path mapping whose local path can't be found in the local file system is dropped by
  // mapNotNull. Only the roots that exist are uploaded.
  val rootsToUpload = publishConfig.getPathMappings(webServerConfig.id).mapNotNull { pathMapping ->
    LocalFileSystem.getInstance().findFileByPath(pathMapping.localPath)
  }

  uploadToServer(project, server, publishConfig, rootsToUpload)
}

private fun uploadToServer(project: Project,
                           server: SettingsDeployable,
                           publishConfig: PublishConfig,
                           roots: List<VirtualFile>) {
  // notNullize turns a missing server name into an empty string, so "null" never appears in the
  // title.
  val title = WDBundle.message("upload.to", StringUtil.notNullize(server.name))
  val transferTask = object : TransferTask.ListBased(project,
                                                     ConnectionOwnerFactory.createConnectionOwner(project),
                                                     true, publishConfig, server, title,
                                                     true, true, true,
                                                     ProjectDeploymentRevisionTracker.getInstance(project)) {
    // The transfer's operation list comes only from scanning the resolved roots. Other project
    // files are not included.
    override fun buildOperationsList(context: ExecutionContext): TransferTask.ListBased.ResultWithErrors {
      return PublishActionUtil.scanFiles(context, roots)
    }
  }
  // The title is written to the file transfer tool window first, and then the task is handed to
  // ProgressManager to run.
  FileTransferToolWindow.printWithTimestamp(project, server, title,
                                            ConsoleViewContentType.SYSTEM_OUTPUT, publishConfig.traceLevel)
  ProgressManager.getInstance().run(transferTask)
}

/**
 * Runs the lambda later on the UI thread under ModalityState.NON_MODAL, so it waits until any open
 * modal dialog has closed.
 */
private fun invokeLaterNonModal(runnable: () -> Unit) {
  val application = ApplicationManager.getApplication()
  application.invokeLater(runnable, ModalityState.NON_MODAL)
}
