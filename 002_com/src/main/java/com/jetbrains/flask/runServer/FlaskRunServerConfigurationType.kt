/*
 * Registers the run configuration type with id "Python.FlaskServer", its display name and the
 * Flask icon; `!!` throws if the icon is null.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.configurations.ConfigurationType
import icons.PythonUltimateIcons

object FlaskRunServerConfigurationType : ConfigurationType {
  override fun getDisplayName() = "Flask server"
  override fun getConfigurationTypeDescription() = "'flask run' server"
  override fun getIcon() = PythonUltimateIcons.Flask.Flask_logo!!
  override fun getId() = "Python.FlaskServer"
  override fun getConfigurationFactories() = arrayOf(FlaskRunServerConfigurationFactory)
}
