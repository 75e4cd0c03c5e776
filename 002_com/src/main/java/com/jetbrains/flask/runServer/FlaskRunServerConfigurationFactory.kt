/*
 * The single factory for the Flask server type; every configuration it creates is bound to the
 * given project.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project

object FlaskRunServerConfigurationFactory: ConfigurationFactory(FlaskRunServerConfigurationType) {
  override fun createTemplateConfiguration(project: Project) = FlaskRunServerConfiguration(project, this)
}
