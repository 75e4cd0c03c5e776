/*
 * Builds the dialog panel for adding a Python interpreter through Docker Compose credentials; it
 * supplies the panel name and icon and wraps a Docker Compose credentials editor tied to the given
 * project and module. The editor is created lazily from the Python contribution registered for
 * compose credentials.
 */
package com.jetbrains.python.docker.compose

import com.intellij.docker.DockerIcons
import com.intellij.docker.remote.DockerComposeCredentialsEditor
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.intellij.docker.remote.python.DockerComposeCredentialsPythonContribution
import com.jetbrains.python.docker.PyDockerBundle
import com.jetbrains.python.remote.sdk.add.PyAddSdkUsingCredentialsEditor
import javax.swing.Icon

class PyAddDockerComposeSdkPanel(project: Project?, module: Module?, existingSdks: List<Sdk>) :
  PyAddSdkUsingCredentialsEditor<DockerComposeCredentialsHolder>(existingSdks, DockerComposeCredentialsType.getInstance()) {

  override fun getPanelName(): String = PyDockerBundle.message("python.add.sdk.panel.name.docker.compose")

  override fun getIcon(): Icon = DockerIcons.DockerCompose

  /**
   * Looked up again on each read; the non-null assertion throws if no
   * DockerComposeCredentialsPythonContribution extension is registered.
   */
  private val languageContributor: DockerComposeCredentialsPythonContribution
    get() = CredentialsLanguageContribution.EP_NAME.findExtension(DockerComposeCredentialsPythonContribution::class.java)!!
  /**
   * Built on first access instead of during construction, so the base class's statusPanel is read
   * only when the editor is first requested.
   */
  private val editor: DockerComposeCredentialsEditor by lazy {
    DockerComposeCredentialsEditor(project, module, languageContributor, statusPanel)
  }

  override fun getCredentialsEditor(): DockerComposeCredentialsEditor = editor


  /**
   * Kotlin runs initializers top to bottom, so this block sits after the editor delegate to make
   * sure the delegate exists if initUI reaches getCredentialsEditor.
   */
  init {
    initUI()
  }

}
