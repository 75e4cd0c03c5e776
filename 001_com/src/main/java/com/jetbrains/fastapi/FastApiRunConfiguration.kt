/*
 * A FastAPI server run configuration whose options are the base class's options viewed as
 * FastApiRunOptions. It starts through a FastAPI command-line state, is edited in a FastAPI
 * settings editor, and checks that the chosen file is usable.
 */
package com.jetbrains.fastapi

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.run.AbstractServerPythonRunConfiguration
import java.nio.file.Paths
import kotlin.io.path.exists

class FastApiRunConfiguration(project: Project, factory: ConfigurationFactory) :
  AbstractServerPythonRunConfiguration<FastApiRunConfiguration>(project, factory) {
  /**
   * Casts on every read. This depends on the configuration type naming FastApiRunOptions as its
   * options class.
   */
  val fastApiOptions: FastApiRunOptions
    get() = options as FastApiRunOptions

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    return FastApiRunServerCommandLineState(this, environment)
  }

  override fun checkConfiguration() {
    super.checkConfiguration()
    // An unset file passes. A set file must exist and have the py extension, so an existing
    // /app/main.py passes, while /app/main.txt or a missing path raises a warning rather than an
    // error.
    if (fastApiOptions.file != null) {
      val path = Paths.get(fastApiOptions.file!!)
      if (path.exists() && path.toFile().extension == "py") {
        return
      }
      throw RuntimeConfigurationWarning(PythonProBundle.message("fastapi.run.invalid.file.error"))
    }
  }

  override fun createConfigurationEditor(): SettingsEditor<FastApiRunConfiguration> {
    return FastApiRunSettingsEditor(this)
  }
}
