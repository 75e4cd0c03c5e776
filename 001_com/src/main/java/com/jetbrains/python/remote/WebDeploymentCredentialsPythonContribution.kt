package com.jetbrains.python.remote

import com.intellij.remote.CredentialsType
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsLanguageContributor
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType

/**
 * Python's handling of web deployment credentials: any holder is accepted as valid, package
 * management and remote process start are enabled, and no specific coverage attach or patch is
 * used.
 */
class WebDeploymentCredentialsPythonContribution : CredentialsLanguageContribution<PyCredentialsContribution<*>>(), PyCredentialsContribution<WebDeploymentCredentialsHolder>, WebDeploymentCredentialsLanguageContributor {
  override fun getType(): CredentialsType<*> {
    return WebDeploymentCredentialsType.getInstance()
  }

  override fun isValid(credentials: WebDeploymentCredentialsHolder): Boolean {
    // The holder is never inspected, so every credentials object passes.
    return true
  }

  override fun isPackageManagementEnabled(): Boolean {
    return true
  }

  override fun isSpecificCoverageAttach(): Boolean {
    return false
  }

  override fun isSpecificCoveragePatch(): Boolean {
    return false
  }

  override fun isRemoteProcessStartSupported(): Boolean {
    return true
  }

  /**
   * The object returns itself as the language contribution, keyed by the PyCredentialsContribution
   * class.
   */
  override fun getLanguageContribution(): PyCredentialsContribution<*> {
    return this
  }

  override fun getLanguageContributionClass(): Class<PyCredentialsContribution<*>> {
    return PyCredentialsContribution::class.java
  }
}
