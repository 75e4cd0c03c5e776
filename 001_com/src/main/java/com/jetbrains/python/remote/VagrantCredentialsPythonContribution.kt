package com.jetbrains.python.remote

import com.intellij.remote.CredentialsType
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.remote.ext.CredentialsLanguageContribution
import com.jetbrains.plugins.remotesdk.VagrantCredentialsLanguageContributor
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType

/**
 * Python's handling of Vagrant credentials: the vagrant folder must not be blank, package
 * management and remote process start are enabled, and no specific coverage attach or patch is
 * used.
 */
class VagrantCredentialsPythonContribution : CredentialsLanguageContribution<PyCredentialsContribution<*>>(), PyCredentialsContribution<VagrantBasedCredentialsHolder>, VagrantCredentialsLanguageContributor {
  override fun getType(): CredentialsType<*> {
    return VagrantCredentialsType.getInstance()
  }

  override fun isValid(credentials: VagrantBasedCredentialsHolder): Boolean {
    // A folder holding only whitespace counts as invalid.
    return credentials.vagrantFolder.isNotBlank()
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
   * The object returns itself, so the contribution and the Python-specific behaviour are one
   * instance.
   */
  override fun getLanguageContribution(): PyCredentialsContribution<*> {
    return this
  }

  override fun getLanguageContributionClass(): Class<PyCredentialsContribution<*>> {
    return PyCredentialsContribution::class.java
  }
}
