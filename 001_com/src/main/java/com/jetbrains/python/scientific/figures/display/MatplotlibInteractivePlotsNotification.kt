/*
 * Offers to install mpld3 through a notification. It is shown only when notifications are not
 * silenced for the project, the project component's isInteractivePlotsSuggested flag is false, and
 * mpld3 is not found in the interpreter of the selected Python run configuration. The install
 * action and the "don't show again" action both set that flag, so the suggestion is not offered
 * again. Installing also turns on isInteractivePlotsMode. Usage is logged when the notification is
 * shown and again when install is chosen.
 */
package com.jetbrains.python.scientific.figures.display

import com.intellij.execution.RunManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.newProject.PythonProjectGenerator
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.management.PythonPackageManager
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.scientific.PySciProjectComponent
import com.jetbrains.python.scientific.PyScientificBundle
import com.jetbrains.python.scientific.statistics.PyPlotsCollector
import org.jetbrains.annotations.TestOnly

/**
 * A notification suggesting interactive plots.
 * Offers to install mpld3
 */
object MatplotlibInteractivePlotsNotification {
  private const val MATPLOTLIB_SUGGESTION_GROUP_ID = "InteractivePlotsSuggestion"
  private const val MPLD3_LIB = "mpld3"

  @JvmStatic
  fun showInteractivePlotsSuggestion(project: Project) {
    if (shouldSuggest(project)) {
      createAndShow(project)
    }
  }

  private fun shouldSuggest(project: Project): Boolean {
    val sdk = getSdk(project)
    // With no SDK, isMpld3Installed is false, so a missing or non-Python run configuration does
    // not block the suggestion.
    val isMpld3Installed = sdk != null &&
                           PythonPackageManager.forSdk(project, sdk).installedPackages.firstOrNull { it.name == MPLD3_LIB } != null
    return !ProjectUtil.isNotificationSilentMode(project) &&
           !PySciProjectComponent.getInstance(project).isInteractivePlotsSuggested &&
           !isMpld3Installed
  }

  private fun createAndShow(project: Project) {
    val notification = Notification(
      MATPLOTLIB_SUGGESTION_GROUP_ID,
      PyScientificBundle.message("python.sci.view.interactive.plots.notification"),
      PyScientificBundle.message("python.sci.view.interactive.plots.text"),
      NotificationType.INFORMATION
    )
    notification.setSuggestionType(true)
    notification.addAction(createInstallAction(notification, project))
    // The simple expiring action closes the balloon itself. This action only records the
    // dismissal.
    notification.addAction(NotificationAction.createSimpleExpiring(PyScientificBundle.message("python.sci.view.interactive.plots.dont.show.again")) {
      PySciProjectComponent.getInstance(project).isInteractivePlotsSuggested = true
    })
    notification.notify(project)
    // Logged with false when shown; the install action logs the same event with true.
    PyPlotsCollector.Util.logNotificationEvent(false, project)
  }

  private fun createInstallAction(notification: Notification, project: Project): AnAction {
    return object : DumbAwareAction(PyScientificBundle.message("python.sci.view.interactive.plots.install.mpld3")) {
      override fun actionPerformed(e: AnActionEvent) {
        installMpld3(project)
        PyPlotsCollector.Util.logNotificationEvent(true, project)
        // Expiring removes the notification once install has been triggered.
        notification.expire()
      }
    }
  }

  /**
   * Only the currently selected run configuration is consulted. If none is selected, or it is not
   * a Python run configuration, the result is null.
   */
  private fun getSdk(project: Project): Sdk? {
    val selectedConfiguration = RunManager.getInstance(project).selectedConfiguration?.configuration
    if (selectedConfiguration is AbstractPythonRunConfiguration<*>) {
      return selectedConfiguration.sdk
    }
    return null
  }

  internal fun installMpld3(project: Project) {
    // The SDK comes from getSdk and may be null. Installation runs in the background.
    PythonProjectGenerator.installFrameworkInBackground(project, MPLD3_LIB, MPLD3_LIB, getSdk(project), true, null)
    // Both flags are set right after the install is scheduled, without waiting for it to finish.
    PySciProjectComponent.getInstance(project).isInteractivePlotsSuggested = true
    PySciProjectComponent.getInstance(project).isInteractivePlotsMode = true
  }

  @TestOnly
  fun installAction(project: Project, sdk: Sdk?) {
    PythonProjectGenerator.installFrameworkIfNeeded(project, MPLD3_LIB, MPLD3_LIB, sdk, true, null)
  }

  @TestOnly
  fun uninstallAction(sdk: Sdk?) {
    // Without an SDK there is nothing to look up, so this returns silently.
    if (sdk == null) return
    val packageManager = PyPackageManager.getInstance(sdk)
    val pp = packageManager.getPackages()?.firstOrNull { it.name == MPLD3_LIB }
    // If mpld3 is not among the installed packages, nothing is uninstalled.
    if (pp == null) return
    packageManager.uninstall(listOf(pp))
  }
}
