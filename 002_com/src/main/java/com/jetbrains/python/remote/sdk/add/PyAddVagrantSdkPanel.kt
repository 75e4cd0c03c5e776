/*
 * Builds the Swing panel for adding a Python interpreter that runs on a Vagrant machine. The panel
 * stacks a Vagrant credentials editor, an interpreter path field with a remote browse button, and
 * a status panel at the top. When the browse button runs, it resolves remote credentials from the
 * editor's current folder and machine name through VagrantSupport. getOrCreateSdk copies that
 * folder and machine name into a new Vagrant credentials holder and attaches it, with the typed
 * path, to the remote SDK data. It then sets up the helpers path and creates the SDK through the
 * shared creation helper.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.remote.CredentialsType
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.VagrantSupport
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.AsyncProducer
import com.intellij.util.ui.FormBuilder
import com.jetbrains.plugins.remotesdk.ui.RemoteBrowseActionListener
import com.jetbrains.plugins.remotesdk.ui.StatusPanel
import com.jetbrains.plugins.remotesdk.ui.VagrantCredentialsEditor
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.sdk.add.PyAddSdkPanel

import icons.PythonIcons

import java.awt.BorderLayout

import javax.swing.Icon

class PyAddVagrantSdkPanel(private val project: Project?,
                           private val existingSdks: List<Sdk>,
                           private val vagrantSupport: VagrantSupport) : PyAddSdkPanel() {

  override val panelName: String = "Vagrant"

  private val statusPanel: StatusPanel = StatusPanel()
  override val icon: Icon = PythonIcons.Python.Vagrant

  /**
   * The editor gets the same statusPanel that is added below the form, so its messages appear in
   * this panel.
   */
  private val credentialsEditor = VagrantCredentialsEditor(vagrantSupport, null, project, this.statusPanel)

  /**
   * Prefilled with "/usr/bin/python"; whatever text the field holds when getOrCreateSdk runs
   * becomes the interpreter path.
   */
  private val interpreterPathField = TextFieldWithBrowseButton(JBTextField("/usr/bin/python"))

  init {
    layout = BorderLayout()

    val interpreterPathLabel = JBLabel("Python interpreter path:")
    val form = FormBuilder()
        .addComponent(credentialsEditor.panel)
        .addLabeledComponent(interpreterPathLabel, interpreterPathField)
        .addComponent(this.statusPanel)

    // Anchors the editor's layout to the interpreter path label so the labels of both parts line
    // up.
    credentialsEditor.setAnchor(interpreterPathLabel)

    RemoteBrowseActionListener.addShowBrowseRemoteDialogAction(interpreterPathField,
        "Select Python Interpreter", AsyncProducer<RemoteCredentials> { consumer ->
      val credentials = computeRemoteCredentials()
      // When the editor has no Vagrant credentials, the consumer is not called and the browse
      // action gets no credentials.
      if (credentials != null) {
        consumer.consume(credentials)
      }
    })

    add(form.panel, BorderLayout.NORTH)
  }

  override fun getOrCreateSdk(): Sdk? {
    val sdkAdditionalData = PyRemoteSdkAdditionalData(interpreterPathField.text)
    val credentials = VagrantBasedCredentialsHolder()

    // If the editor has no credentials, the holder keeps its default folder and machine name, and
    // the SDK is still created.
    credentialsEditor.vagrantCredentials?.apply {
      credentials.vagrantFolder = vagrantFolder
      credentials.machineName = machineName
    }

    sdkAdditionalData.setCredentials(CredentialsType.VAGRANT.credentialsKey, credentials)
    // Runs before the SDK is created, so the data it is built from already carries the helpers path.
    initializeHelpersPath(project, sdkAdditionalData)
    val sdk = createAndInitRemoteSdk(data = sdkAdditionalData, existingSdks = existingSdks)
    return sdk
  }

  /**
   * Only forwards the selection to the editor.
   */
  override fun onSelected() {
    credentialsEditor.onSelected()
  }

  private fun computeRemoteCredentials(): RemoteCredentials? {
    val vagrantCredentials = credentialsEditor.vagrantCredentials
    return (vagrantCredentials?.let {
      vagrantSupport.getCredentials(it.vagrantFolder, it.machineName)
    })
  }
}
