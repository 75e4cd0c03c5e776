/*
 * Supplies the Docker Compose page of the add-Python-SDK flow: the base class builds the UI
 * through initUI in init and asks this panel for its name, icon and credentials editor. The editor
 * is created on first request and is wired to the Python contribution registered among the
 * credentials language extensions and to the base class's status panel.
 */
package com.jetbrains.python.docker.compose

import com.intellij.docker.remote.DockerComposeCredentialsEditor
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.docker.remote.python.DockerComposeCredentialsPythonContribution
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.jetbrains.python.remote.sdk.add.PyAddSdkUsingCredentialsEditor

import icons.DockerIcons

import javax.swing.Icon

class PyAddDockerComposeSdkPanel(project: Project?, existingSdks: List<Sdk>)
  : PyAddSdkUsingCredentialsEditor(existingSdks, DockerComposeCredentialsType.getInstance()) {

  private val panelName = "Docker Compose"

  private val icon = DockerIcons.DockerCompose

  private val editor: DockerComposeCredentialsEditor by lazy {
    DockerComposeCredentialsEditor(project, getLanguageContributor(), statusPanel)
  }

  init {
    initUI()
  }

  override fun getPanelName(): String = panelName

  override fun getIcon(): Icon = icon

  /**
   * findExtension picks the registered instance of exactly this contribution class from the
   * EP_NAME extensions, and the editor receives it unchanged.
   */
  private fun getLanguageContributor(): DockerComposeCredentialsPythonContribution =
    CredentialsLanguageContribution.EP_NAME.findExtension(DockerComposeCredentialsPythonContribution::class.java)

  override fun getCredentialsEditor(): DockerComposeCredentialsEditor = editor
}
