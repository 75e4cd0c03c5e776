/*
 * Registers the FastAPI run configuration type under the id Python.FastAPI with a lazily loaded
 * logo. It creates FastApiRunConfiguration templates and declares FastApiRunOptions as the options
 * class.
 */
package com.jetbrains.fastapi

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.python.PythonProBundle
import icons.PythonUltimateIcons

class FastApiRunConfigurationType : SimpleConfigurationType(
  "Python.FastAPI",
  PythonProBundle.message("fastapi.run.config.name"),
  PythonProBundle.message("fastapi.run.config.description"),
  NotNullLazyValue.createValue{ PythonUltimateIcons.Fastapi.FastapiLogo }) {

  override fun createTemplateConfiguration(project: Project): RunConfiguration {
    return FastApiRunConfiguration(project, this)
  }
  // FastApiRunConfiguration.fastApiOptions casts to this class, so the two must stay in step.
  override fun getOptionsClass(): Class<out FastApiRunOptions> {
    return FastApiRunOptions::class.java
  }
  override fun getHelpTopic(): String {
    return "reference.dialogs.rundebug.Python.FastAPI"
  }
  // With both dumb-mode flags set, the configuration can be run and edited while indexing is in
  // progress.
  override fun isDumbAware(): Boolean {
    return true
  }

  override fun isEditableInDumbMode(): Boolean {
    return true
  }
}
