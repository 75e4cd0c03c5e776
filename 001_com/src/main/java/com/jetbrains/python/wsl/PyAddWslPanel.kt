/*
 * Collects a WSL distribution id and an interpreter path and turns them into a remote Python SDK.
 * complete checks the trimmed fields, builds remote SDK data carrying WSL credentials, and stores
 * the created SDK. getSdk then returns that SDK, or null before any successful complete. configure
 * goes the other way and fills the fields from existing data.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.ExecutionException
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder
import com.intellij.wsl.remoteSdk.WSLCredentialsType
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.sdk.add.createAndInitRemoteSdk
import com.jetbrains.python.sdk.add.PyAddSdkPanel
import java.awt.BorderLayout

/**
 * WSL interpreter panel: the distribution and the interpreter path inside it. [complete] makes the SDK from what is
 * typed (named after the interpreter path, unique among [existingSdks]); [configure] fills the fields from an SDK's data
 * being edited.
 */
class PyAddWslPanel(private val existingSdks: List<Sdk>) : PyAddSdkPanel() {
  private val distributionField = JBTextField()
  /**
   * Starts with a common interpreter path, so often only the distribution needs typing.
   */
  private val interpreterPathField = JBTextField("/usr/bin/python3")
  private var createdSdk: Sdk? = null

  init {
    layout = BorderLayout()
    val builder = FormBuilder()
      .addLabeledComponent(JBLabel(PythonWslBundle.message("wsl.add.panel.distribution")), distributionField)
      .addLabeledComponent(JBLabel(PythonProBundle.message("python.interpreter.path")), interpreterPathField)
    add(builder.panel, BorderLayout.NORTH)
  }

  override fun getPanelName(): String = PythonWslBundle.message("wsl.add.panel.name")

  fun configure(data: PyRemoteSdkAdditionalData) {
    // If the data has no WSL credentials or no distribution, the distribution field keeps its
    // text. The path field is always overwritten.
    data.wslCredentials?.distribution?.let { distributionField.text = it.msId }
    interpreterPathField.text = data.interpreterPath
  }

  @Throws(ExecutionException::class)
  override fun complete() {
    val distribution = distributionField.text.trim()
    val interpreterPath = interpreterPathField.text.trim()
    // Both checks use trimmed text, so a field of only spaces counts as empty. A failed check
    // throws before createdSdk is touched, so it keeps any earlier SDK.
    if (distribution.isEmpty()) throw PyExecutionException(PythonWslBundle.message("wsl.add.panel.no.distribution"), interpreterPath, emptyList())
    if (interpreterPath.isEmpty()) throw PyExecutionException(PythonWslBundle.message("wsl.add.panel.no.interpreter"), interpreterPath, emptyList())
    val data = PyRemoteSdkAdditionalData(interpreterPath)
    // The credentials are stored under the WSL credentials type's key. configure reads the
    // distribution back through wslCredentials.
    data.setCredentials(WSLCredentialsType.getInstance().credentialsKey, WSLCredentialsHolder().apply {
      this.distribution = WSLDistribution(distribution)
    })
    // The existing SDKs are passed so the new one gets a name not already taken.
    createdSdk = createAndInitRemoteSdk(null, data, existingSdks)
  }

  override fun getSdk(): Sdk? = createdSdk
}
