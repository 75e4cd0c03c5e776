/*
 * Supplies the Docker-specific parts of a credentials-based Python SDK panel: a name, an icon, and
 * a Docker credentials editor built on first use from the registered Python contribution and the
 * inherited status panel. The constructor then runs the inherited UI setup.
 */
package com.jetbrains.python.docker

import com.intellij.docker.DockerIcons
import com.intellij.docker.remote.DockerCredentialsEditor
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsType
import com.intellij.docker.remote.python.DockerCredentialsPythonContribution
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.jetbrains.python.remote.sdk.add.PyAddSdkUsingCredentialsEditor

import javax.swing.Icon

class PyAddDockerSdkPanel(existingSdks: List<Sdk>) : PyAddSdkUsingCredentialsEditor<DockerCredentialsHolder>(existingSdks, DockerCredentialsType.getInstance()) {

  override fun getPanelName(): String = "Docker"

  override fun getIcon(): Icon = DockerIcons.Docker

  /**
   * Looked up again on every read; the non-null assertion throws if no such extension is
   * registered.
   */
  private val languageContributor: DockerCredentialsPythonContribution
    get() = CredentialsLanguageContribution.EP_NAME.findExtension(DockerCredentialsPythonContribution::class.java)!!

  private val editor: DockerCredentialsEditor by lazy {
    DockerCredentialsEditor(languageContributor, statusPanel)
  }

  override fun getCredentialsEditor(): DockerCredentialsEditor = editor

  init {
    initUI()
  }
}
