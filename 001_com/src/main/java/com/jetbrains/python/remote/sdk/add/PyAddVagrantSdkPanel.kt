/*
 * Single-page panel for adding an interpreter that runs in a Vagrant machine. A Vagrant
 * credentials editor, a path field with a remote browse button and a status panel are laid out
 * once in init. getOrCreateSdk copies the editor's Vagrant folder and machine name into new remote
 * SDK data with the typed interpreter path, fills in the helpers path and creates the SDK.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.VagrantSupport
import com.intellij.ui.StatusPanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.Consumer
import com.intellij.util.ui.FormBuilder
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType
import com.jetbrains.plugins.remotesdk.ui.RemoteBrowseActionListener
import com.jetbrains.plugins.remotesdk.ui.VagrantCredentialsEditor
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PySshInterpreterBundle
import com.jetbrains.python.sdk.add.PyAddSdkPanel
import icons.PythonIcons
import java.awt.BorderLayout
import javax.swing.Icon

class PyAddVagrantSdkPanel(private val project: Project?,
                           private val existingSdks: List<Sdk>,
                           private val vagrantSupport: VagrantSupport) : PyAddSdkPanel() {
  private val statusPanel: StatusPanel = StatusPanel()
  private val icon: Icon = PythonIcons.Python.Vagrant
  /**
   * The editor writes into the same statusPanel that the form shows below the path field.
   */
  private val credentialsEditor: VagrantCredentialsEditor = VagrantCredentialsEditor(this.vagrantSupport, this.project, statusPanel)
  /**
   * Prefilled with /usr/bin/python, which is used as it is unless the user edits it or browses.
   */
  private val interpreterPathField = TextFieldWithBrowseButton(JBTextField("/usr/bin/python"))

  init {
    layout = BorderLayout()

    val interpreterPathLabel = JBLabel(PythonProBundle.message("python.interpreter.path"))
    val builder = FormBuilder()
      .addComponent(credentialsEditor.panel)
      .addLabeledComponent(interpreterPathLabel, interpreterPathField)
      .addComponent(statusPanel)
    credentialsEditor.setAnchor(interpreterPathLabel)

    // Credentials are computed each time the browse action asks for them; when the editor has no
    // Vagrant data, the consumer is not called.
    RemoteBrowseActionListener.addShowBrowseRemoteDialogAction(interpreterPathField,
                                                               PySshInterpreterBundle.message("python.add.sdk.panel.vagrant.select.python.interpreter"),
                                                               Consumer { consumer: Consumer<RemoteCredentials?> ->
                                                                 val credentials: RemoteCredentials? = computeRemoteCredentials()
                                                                 if (credentials != null) consumer.consume(credentials)
                                                               })

    add(builder.panel, BorderLayout.NORTH)
  }

  override fun getPanelName(): String {
    return PySshInterpreterBundle.message("python.add.sdk.panel.name.vagrant")
  }

  override fun getIcon(): Icon {
    return icon
  }

  /**
   * Builds a new SDK on every call rather than caching one. A null editor result still stores an
   * empty credentials holder under the Vagrant key.
   */
  override fun getOrCreateSdk(): Sdk {
    val sdkAdditionalData = PyRemoteSdkAdditionalData(interpreterPathField.text, false)

    val credentials = VagrantBasedCredentialsHolder()
    val sourceCredentials = credentialsEditor.getVagrantCredentials()
    if (sourceCredentials != null) {
      credentials.setVagrantFolder(sourceCredentials.getVagrantFolder())
      credentials.setMachineName(sourceCredentials.getMachineName())
    }
    sdkAdditionalData.setCredentials<VagrantBasedCredentialsHolder>(VagrantCredentialsType.getInstance().getCredentialsKey(), credentials)

    // Runs after the credentials are stored, so the helpers path is set on data that already
    // carries them, and before the SDK is created.
    initializeHelpersPath(project, sdkAdditionalData)

    return com.jetbrains.python.remote.sdk.add.createAndInitRemoteSdk(null, sdkAdditionalData, existingSdks)
  }

  override fun onSelected() {
    credentialsEditor.onSelected()
  }

  /**
   * Resolves connection credentials from the editor's folder and machine name through
   * VagrantSupport; returns null when the editor has no Vagrant data.
   */
  private fun computeRemoteCredentials(): RemoteCredentials? {
    val vagrantCredentials: VagrantBasedCredentialsHolder? = credentialsEditor.getVagrantCredentials()
    if (vagrantCredentials != null) {
      return vagrantSupport.getCredentials(vagrantCredentials.getVagrantFolder(), vagrantCredentials.getMachineName())
    }
    return null
  }
}
