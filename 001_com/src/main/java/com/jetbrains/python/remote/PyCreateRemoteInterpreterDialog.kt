/*
 * Edits a remote interpreter's connection and builds a new SDK from it when OK is pressed. Through
 * isVagrant, the edited data decides which rows are shown, which checks doValidate runs and which
 * credentials doOKAction builds. With no data set, isVagrant is false, so the SSH path applies.
 * createCenterPanel and setEditing both call showConnectionRows, so the rows match the data in
 * either order.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.jetbrains.plugins.remotesdk.SshCredentialsType
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.remote.sdk.add.createAndInitRemoteSdk
import javax.swing.JComponent
import javax.swing.JPasswordField

/**
 * The edit dialog of an SSH or Vagrant interpreter: the connection (host, port, user and password over SSH; the Vagrant
 * folder and machine), the interpreter path and sudo. OK makes the SDK from what is typed, named as [setSdkName] says
 * (unique among [existingSdks]); the data being edited gives the fields, its helpers path, its path mappings and, for a
 * deployment server's interpreter, the server.
 */
class PyCreateRemoteInterpreterDialog(private val project: Project?, private val existingSdks: Collection<Sdk>)
  : DialogWrapper(project, true), PyEditRemoteInterpreterDialog {
  private val hostField = JBTextField()
  /**
   * 22 and /usr/bin/python3 are only starting values. setEditing always replaces the interpreter
   * path, but replaces the port only for RemoteCredentials data.
   */
  private val portField = JBTextField("22")
  private val userField = JBTextField()
  private val passwordField = JPasswordField()
  private val vagrantFolderField = JBTextField()
  private val vagrantMachineField = JBTextField()
  private val interpreterField = JBTextField("/usr/bin/python3")
  private val sudoCheckBox = JBCheckBox(PySshInterpreterBundle.message("ssh.interpreter.wizard.run.as.sudo.checkbox"))
  private var editing: PyRemoteSdkAdditionalData? = null
  private var sdkName: String? = null
  private var createdSdk: Sdk? = null

  /**
   * This compares against the Vagrant type's instance, so a null editing or a missing connection
   * type both count as SSH.
   */
  private val isVagrant: Boolean get() = editing?.remoteConnectionType == VagrantCredentialsType.getInstance()

  private val sshRows = listOf(JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.host")) to hostField,
                               JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.port")) to portField,
                               JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.user")) to userField,
                               JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.password")) to passwordField)
  private val vagrantRows = listOf(JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.vagrant.folder")) to vagrantFolderField,
                                   JBLabel(PySshInterpreterBundle.message("remote.interpreter.dialog.vagrant.machine")) to vagrantMachineField)

  init {
    title = PySshInterpreterBundle.message("settings.add.python.remote.interpreter")
    // init() goes on to build the panel through createCenterPanel. The row lists above are ready
    // by then because property initialisers run in order, before this block.
    init()
  }

  override fun createCenterPanel(): JComponent {
    val builder = FormBuilder.createFormBuilder()
    // Every row is added once, hidden rows included, so switching between SSH and Vagrant only
    // changes visibility and never rebuilds the form.
    for ((label, field) in sshRows + vagrantRows) builder.addLabeledComponent(label, field)
    showConnectionRows()
    return builder.addLabeledComponent(JBLabel(PythonProBundle.message("python.interpreter.path")), interpreterField)
      .addComponent(sudoCheckBox)
      .panel
  }

  /** The SSH rows, or the Vagrant rows for Vagrant data. */
  private fun showConnectionRows() {
    for ((label, field) in sshRows) { label.isVisible = !isVagrant; field.isVisible = !isVagrant }
    for ((label, field) in vagrantRows) { label.isVisible = isVagrant; field.isVisible = isVagrant }
  }

  override fun setSdkName(name: String) {
    sdkName = name
  }

  /** Fills the fields from the data; Vagrant data shows the Vagrant fields instead of the SSH ones. */
  override fun setEditing(data: PyRemoteSdkAdditionalData) {
    editing = data
    // Credentials that are neither Vagrant nor RemoteCredentials leave the connection fields as
    // they were, while the interpreter path and sudo flag are still copied.
    when (val credentials = data.connectionCredentials().credentials) {
      is VagrantBasedCredentialsHolder -> {
        vagrantFolderField.text = credentials.vagrantFolder
        vagrantMachineField.text = credentials.machineName
      }
      is RemoteCredentials -> {
        hostField.text = credentials.host
        portField.text = credentials.literalPort
        userField.text = credentials.userName
        passwordField.text = credentials.password
      }
    }
    interpreterField.text = data.interpreterPath
    sudoCheckBox.isSelected = data.isRunAsRootViaSudo
    showConnectionRows()
  }

  public override fun doValidate(): ValidationInfo? {
    if (isVagrant) {
      if (vagrantFolderField.text.isBlank()) return ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.no.vagrant.folder"), vagrantFolderField)
    }
    else {
      if (hostField.text.isBlank()) return ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.no.host"), hostField)
      // toIntOrNull gives null for empty or non-numeric text, and null is not in the range. So "
      // 22 " passes after trimming, while "0", "65536" and "abc" fail.
      if (portField.text.trim().toIntOrNull() !in 1..65535) return ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.bad.port"), portField)
      if (userField.text.isBlank()) return ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.no.user"), userField)
    }
    if (interpreterField.text.isBlank()) return ValidationInfo(PySshInterpreterBundle.message("remote.interpreter.dialog.no.interpreter"), interpreterField)
    return null
  }

  public override fun doOKAction() {
    // Checking again here means a direct call with bad fields returns without building anything,
    // which leaves the dialog open and createdSdk unchanged.
    if (doValidate() != null) return
    val data = PyRemoteSdkAdditionalData(interpreterField.text.trim(), sudoCheckBox.isSelected)
    // Without edited data, the new interpreter starts with no helpers path or path mappings.
    editing?.let {
      data.helpersPath = it.helpersPath
      data.pathMappings = it.pathMappings
    }
    if (isVagrant) {
      data.setCredentials(VagrantCredentialsType.getInstance().credentialsKey,
                          VagrantBasedCredentialsHolder(vagrantFolderField.text.trim(), vagrantMachineField.text.trim()))
    }
    else {
      val ssh = RemoteCredentialsHolder().apply {
        host = hostField.text.trim()
        // toInt cannot fail here, because doValidate has just accepted the trimmed text as a
        // number in 1..65535.
        port = portField.text.trim().toInt()
        userName = userField.text.trim()
        password = String(passwordField.password)
      }
      // A deployment server's interpreter stays on that server, reached with the edited credentials.
      val server = editing?.connectionCredentials()?.credentials as? WebDeploymentCredentialsHolder
      if (server != null) {
        data.setCredentials(WebDeploymentCredentialsType.getInstance().credentialsKey,
                            WebDeploymentCredentialsHolder(server.webServerConfigId, server.webServerConfigName, ssh))
      }
      else {
        data.setCredentials(SshCredentialsType.getInstance().credentialsKey, ssh)
      }
    }
    // The SDK is made before super.doOKAction closes the dialog. If creation throws, the dialog
    // stays open and createdSdk stays null.
    createdSdk = createAndInitRemoteSdk(project, data, existingSdks, sdkName)
    super.doOKAction()
  }

  /** Throws unless OK made the SDK. */
  override val sdk: Sdk get() = createdSdk!!
}
