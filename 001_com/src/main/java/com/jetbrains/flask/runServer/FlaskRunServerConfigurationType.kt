/*
 * Declares the Flask run-server configuration type under the id Python.FlaskServer. It supplies a
 * localized name and description, and an icon loaded only on first use. The producer builds its
 * template configurations through this type, and their options are stored as
 * FlaskRunServerOptions.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.configurations.SimpleConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue
import com.jetbrains.python.PythonProBundle
import icons.PythonUltimateIcons

class FlaskRunServerConfigurationType : SimpleConfigurationType(
  "Python.FlaskServer",
  PythonProBundle.message("python.flask.run.server.name"),
  PythonProBundle.message("python.flask.run.server"),
  NotNullLazyValue.createValue { PythonUltimateIcons.Flask.FlaskLogo }) {
  override fun createTemplateConfiguration(project: Project): FlaskRunServerConfiguration = FlaskRunServerConfiguration(project, this)
  override fun getOptionsClass(): Class<FlaskRunServerOptions> = FlaskRunServerOptions::class.java
  // These configurations can be created and edited while indexes are still being built.
  override fun isDumbAware(): Boolean = true
  override fun isEditableInDumbMode(): Boolean = true
}
