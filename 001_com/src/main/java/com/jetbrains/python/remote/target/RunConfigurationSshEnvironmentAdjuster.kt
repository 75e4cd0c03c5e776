/*
 * Adjusts SSH and Vagrant target environment requests for a Python run configuration. The nested
 * factory uses only the SDK to decide whether an adjuster applies. The SDK must be a Python SDK,
 * and it must be based either on an SSH, web deployment or vagrant target type or on one of the
 * matching credentials types. The adjuster it creates keeps that SDK. On adjust, it sets PTY
 * forcing from the registry and, for SSH requests only, the run-as-root-via-sudo flag from the
 * SDK. It adds no run configuration UI.
 */
package com.jetbrains.python.remote.target

import com.intellij.execution.configuration.AbstractRunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.target.RunConfigurationTargetEnvironmentAdjuster
import com.intellij.execution.target.TargetBasedSdks
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.registry.Registry
import com.intellij.remote.RemoteSdks
import com.jetbrains.plugins.remotesdk.SshCredentialsType
import com.jetbrains.plugins.remotesdk.VagrantCredentialsType
import com.jetbrains.plugins.remotesdk.WebDeploymentCredentialsType
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshRemoteEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.ssh.target.SshTargetType
import com.jetbrains.plugins.remotesdk.target.vagrant.VagrantEnvironmentRequest
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetType
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.PythonSdkUtil

class RunConfigurationSshEnvironmentAdjuster(private val sdk: Sdk) : RunConfigurationTargetEnvironmentAdjuster {

  /**
   * Any other request type is left unchanged. A web deployment SDK passes the factory check, but
   * it is only touched if its request is an instance of one of these two classes.
   */
  override fun adjust(targetEnvironmentRequest: TargetEnvironmentRequest, runConfiguration: RunConfigurationBase<*>) {
    if (targetEnvironmentRequest is SshRemoteEnvironmentRequest) {
      targetEnvironmentRequest.isForcedPtyAllocation = isForcedPtyAllocationEnabledInRegistry()
      targetEnvironmentRequest.isRunAsSudoViaRoot = PythonSdkType.isRunAsRootViaSudo(sdk)
    }
    else if (targetEnvironmentRequest is VagrantEnvironmentRequest) {
      targetEnvironmentRequest.isForcedPtyAllocation = isForcedPtyAllocationEnabledInRegistry()
    }
  }

  /**
   * This returns false, which agrees with createAdditionalRunConfigurationUI returning null.
   */
  override fun providesAdditionalRunConfigurationUI(): Boolean {
    return false
  }

  override fun createAdditionalRunConfigurationUI(runConfiguration: AbstractRunConfiguration,
                                                  sdkGetter: () -> Sdk?): SettingsEditor<AbstractRunConfiguration>? {
    return null
  }

  class Factory : RunConfigurationTargetEnvironmentAdjuster.Factory {

    /**
     * The first three checks cover SDKs built on target types, and the last three cover SDKs built
     * on remote credentials. Any one of them is enough once the SDK is a Python SDK.
     */
    override fun isEnabledFor(sdk: Sdk): Boolean =
      PythonSdkUtil.isPythonSdk(sdk) && (TargetBasedSdks.isBasedOnTargetType(sdk, SshTargetType.TYPE_ID) ||
                                         TargetBasedSdks.isBasedOnTargetType(sdk, WebDeploymentTargetType.TYPE_ID) ||
                                         TargetBasedSdks.isBasedOnTargetType(sdk, "vagrant") ||
                                         RemoteSdks.isBasedOnCredentialsType(sdk, SshCredentialsType.getInstance()) ||
                                         RemoteSdks.isBasedOnCredentialsType(sdk, WebDeploymentCredentialsType.getInstance()) ||
                                         RemoteSdks.isBasedOnCredentialsType(sdk, VagrantCredentialsType.getInstance()))

    override fun createAdjuster(sdk: Sdk): RunConfigurationTargetEnvironmentAdjuster = RunConfigurationSshEnvironmentAdjuster(sdk)
  }

  /**
   * The registry is read on every adjust call, so a changed value takes effect on the next run
   * without creating a new adjuster.
   */
  companion object {
    /**
     * Whether PTY allocation is forced for SSH and Vagrant processes, as set in the registry.
     */
    private fun isForcedPtyAllocationEnabledInRegistry() = Registry.`is`("python.run.configurations.allocate.pty.for.ssh.processes")
  }
}
