// Stand-in for the IDE host's plug-in installation task: the stand-in host installs no plug-ins, so the task
// only reports them and calls back.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

fun getInstallAndEnableTask(project: Project?, pluginIds: Set<PluginId>, showDialog: Boolean, selectAllInDialog: Boolean,
                            modalityState: ModalityState?, onSuccess: Runnable): Task.Modal =
  object : Task.Modal(project, "Installing plugins", true) {
    override fun run(indicator: ProgressIndicator) {
      println("plugins to install and enable: " + pluginIds.joinToString { it.idString })
      onSuccess.run()
    }
  }
