package com.jetbrains.python.docker

import com.intellij.docker.remote.DockerCredentialsEditor
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.remote.python.DockerCredentialsPythonContribution
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.intellij.remote.ext.CredentialsTypeEx
import com.jetbrains.python.remote.sdk.add.PyAddSdkUsingCredentialsEditor

import icons.DockerIcons

import javax.swing.Icon

class PyAddDockerSdkPanel(existingSdks: List<Sdk>) : PyAddSdkUsingCredentialsEditor(existingSdks, DockerCredentialsType.getInstance() as CredentialsTypeEx) {

  override val panelName: String = "Docker"

  override val icon: Icon = DockerIcons.Docker

  /**
   * Looked up from the extension point on every access; nothing is cached here.
   */
  private val languageContributor: DockerCredentialsPythonContribution
    get() = CredentialsLanguageContribution.EP_NAME.findExtension(DockerCredentialsPythonContribution::class.java)

  /**
   * Lazy, so the editor is built on first access rather than when the object is constructed.
   */
  override val credentialsEditor: DockerCredentialsEditor by lazy {
    DockerCredentialsEditor(languageContributor, statusPanel)
  }

  /**
   * Runs after this class's property initializers above.
   */
  init {
    initUI()
  }
}
