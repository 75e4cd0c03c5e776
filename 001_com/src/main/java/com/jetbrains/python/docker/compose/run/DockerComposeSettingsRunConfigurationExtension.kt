/*
 * Keeps Docker Compose settings on Python run configurations and hands them to launched command
 * lines. Settings are deserialized from XML into the configuration's copyable user data under
 * DockerComposeSettings.KEY and serialized back from there. At launch they are copied onto the
 * GeneralCommandLine under the same key, where later launch code can read them. The extension
 * applies to a configuration only if the settings class can be loaded.
 */
package com.jetbrains.python.docker.compose.run

import com.intellij.docker.remote.compose.run.configuration.DockerComposeSettings
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.openapi.util.InvalidDataException
import com.intellij.util.xmlb.XmlSerializer
import com.jetbrains.python.docker.PyDockerBundle
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PythonRunConfigurationExtension
import org.jdom.Element

internal class DockerComposeSettingsRunConfigurationExtension : PythonRunConfigurationExtension() {
  companion object {
    /**
     * Returned by getSerializationId as the identifier for this extension's stored data.
     */
    const val SERIALIZATION_ID = "DockerComposeSettingsRunConfigurationExtension"
  }

  // The Docker Compose settings class may be missing at runtime
  private val isDockerComposeSettingsClassAvailable by lazy {
    try {
      // Creating an instance forces the class to load; thanks to lazy, this probe runs at most
      // once per extension instance.
      DockerComposeSettings()
      true
    }
    catch (e: ClassNotFoundException) {
      false
    }
    catch (e: NoClassDefFoundError) {
      // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
      false
    }
  }

  override fun getSerializationId(): String = SERIALIZATION_ID

  override fun getEditorTitle(): String = PyDockerBundle.message("docker.compose.settings.editor.title")

  override fun isApplicableFor(configuration: AbstractPythonRunConfiguration<*>): Boolean {
    return isDockerComposeSettingsClassAvailable
  }

  override fun isEnabledFor(applicableConfiguration: AbstractPythonRunConfiguration<*>,
                            runnerSettings: RunnerSettings?) = true

  @Throws(InvalidDataException::class)
  override fun readExternal(runConfiguration: AbstractPythonRunConfiguration<*>, element: Element) {
    val settings = XmlSerializer.deserialize(element, DockerComposeSettings::class.java)
    // Any settings already stored on the configuration are replaced by those just read.
    runConfiguration.putCopyableUserData(DockerComposeSettings.KEY, settings)
  }

  override fun writeExternal(runConfiguration: AbstractPythonRunConfiguration<*>, element: Element) {
    // Nothing is written to the element when the configuration holds no settings.
    runConfiguration.getCopyableUserData(DockerComposeSettings.KEY)?.let { XmlSerializer.serializeInto(it, element) }
  }

  override fun patchCommandLine(configuration: AbstractPythonRunConfiguration<*>,
                                runnerSettings: RunnerSettings?,
                                cmdLine: GeneralCommandLine,
                                runnerId: String) {
    val runConfigurationSettings = configuration.getCopyableUserData(DockerComposeSettings.KEY)
    // The configuration's value is copied as it is, so a configuration without settings puts null
    // on the command line.
    cmdLine.putUserData(DockerComposeSettings.KEY, runConfigurationSettings)
  }
}
