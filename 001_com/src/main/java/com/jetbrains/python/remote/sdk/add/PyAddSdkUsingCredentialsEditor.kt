/*
 * Base panel for adding a remote interpreter from a credentials editor supplied by a subclass.
 * initUI lays out the editor's panel, the interpreter path field and the status panel. complete
 * then reads the path field and the editor's credentials into new PyRemoteSdkAdditionalData, sets
 * the helpers path and creates the SDK, which getSdk returns afterwards. Subclasses change the
 * helpers path, the SDK creation and an optional browse button through open hooks.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.remote.CredentialsType
import com.intellij.remote.ext.CredentialsEditor
import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.StatusPanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.sdk.add.PyAddSdkPanel
import java.awt.BorderLayout
import java.awt.event.ActionListener

abstract class PyAddSdkUsingCredentialsEditor<T>(
  protected val existingSdks: List<Sdk>,
  private val credentialsType: CredentialsType<T>
) : PyAddSdkPanel() {
  @NlsSafe
  private val PYTHON = "python"

  val statusPanel: StatusPanel = StatusPanel()
  protected val interpreterPathField: JBTextField = JBTextField(PYTHON)

  /**
   * Stays null until complete has run, and each later call to complete replaces it.
   */
  private var preparedSdk: Sdk? = null

  protected abstract fun getCredentialsEditor(): CredentialsEditor<T>

  override fun onSelected() {
    getCredentialsEditor().onSelected()
  }

  override fun validateAll(): List<ValidationInfo> {
    return listOfNotNull(getCredentialsEditor().validate())
  }

  override fun getSdk(): Sdk? = preparedSdk

  /**
   * Final, so subclasses change only the hooks; the credentials start blank from the credentials
   * type and are filled by the editor before being stored under the type's key.
   */
  final override fun complete() {
    val sdkAdditionalData = PyRemoteSdkAdditionalData(interpreterPathField.text, false)

    val credentials = credentialsType.createCredentials()
    getCredentialsEditor().saveCredentials(credentials)
    sdkAdditionalData.setCredentials(credentialsType.credentialsKey, credentials)

    // The helpers path is set before createSdk, so createSdk sees the data with it. A null
    // result leaves the data's helpers path untouched.
    getHelpersPath(credentials)?.let { path ->
      sdkAdditionalData.helpersPath = path
    }
    val createdSdk = createSdk(sdkAdditionalData)
    preparedSdk = createdSdk
  }

  /**
   * Receives the credentials the editor has just saved, so an override can derive the path from
   * them.
   */
  protected open fun getHelpersPath(credentials: T): String? {
    return "/opt/.pycharm_helpers"  // default path
  }

  protected open fun createSdk(additionalData: PyRemoteSdkAdditionalData): Sdk {
    return createAndInitRemoteSdk(null, additionalData, existingSdks)
  }

  /**
   * Calls getCredentialsEditor for both the panel and the anchor, so it relies on the same editor
   * coming back each time.
   */
  protected fun initUI() {
    layout = BorderLayout()

    val interpreterPathLabel = JBLabel(PythonProBundle.message("python.interpreter.path"))
    val builder = FormBuilder()
      .addComponent(getCredentialsEditor().mainPanel)

    val browseButtonActionListener = getBrowseButtonActionListener()
    if (browseButtonActionListener != null) {
      builder.addLabeledComponent(interpreterPathLabel, ComponentWithBrowseButton(interpreterPathField, browseButtonActionListener))
    }
    else {
      builder.addLabeledComponent(interpreterPathLabel, interpreterPathField)
    }

    builder.addComponent(statusPanel)
    (getCredentialsEditor() as? PanelWithAnchor)?.setAnchor(interpreterPathLabel)
    add(builder.panel, BorderLayout.NORTH)
  }

  protected open fun getBrowseButtonActionListener(): ActionListener? {
    return null
  }
}
