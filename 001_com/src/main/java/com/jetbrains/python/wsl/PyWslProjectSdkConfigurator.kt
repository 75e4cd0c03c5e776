/*
 * Creates a Python SDK for a module that lives on a WSL distribution, using the first default Unix
 * Python found under the distribution's UNC root. getDataAndPath resolves the distribution and
 * turns the interpreter's Windows UNC path into its Linux path. It also builds target-aware data
 * that points at the distribution. createAndAddSdkForConfigurator names the SDK uniquely,
 * registers it on the EDT, then links it to the module, and inspection goes through the same path.
 * The result is null when the module isn't on WSL or no interpreter is found.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.wsl.WslPath
import com.intellij.execution.wsl.target.WslTargetEnvironmentConfiguration
import com.intellij.openapi.application.EDT
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.associateWithModule
import com.jetbrains.python.sdk.configuration.PyProjectSdkConfigurationExtension
import com.jetbrains.python.sdk.flavors.PyFlavorAndData
import com.jetbrains.python.sdk.flavors.UnixPythonSdkFlavor
import com.jetbrains.python.target.PyTargetAwareAdditionalData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PyWslProjectSdkConfigurator : PyProjectSdkConfigurationExtension {
  override fun createAndAddSdkForConfigurator(module: Module): Sdk? {
    return runBlockingMaybeCancellable {
      val (data, path) = getDataAndPath(module) ?: return@runBlockingMaybeCancellable null
      // The name comes from the Linux path and is checked against every SDK already in the table,
      // so a second SDK for the same interpreter gets a different name.
      val sdk = ProjectJdkImpl(SdkConfigurationUtil.createUniqueSdkName(path, ProjectJdkTable.getInstance().allJdks.asList()),
                               PythonSdkType.getInstance())
        .apply {
          sdkAdditionalData = data
          homePath = path
        }
      // The SDK is registered on EDT
      withContext(Dispatchers.EDT) {
        SdkConfigurationUtil.addSdk(sdk)
      }
      // This runs after withContext returns, so the module is only linked to an SDK that is
      // already registered.
      sdk.associateWithModule(module, newProjectPath = null)
      return@runBlockingMaybeCancellable sdk
    }
  }

  /**
   * The intention is offered only for modules on a WSL distribution, and its text names that
   * distribution.
   */
  override fun getIntention(module: Module): String? =
    module.distroThisModuleResidesOn?.let { PythonWslBundle.message("wsl.python.in.distro", it.presentableName) }

  override fun createAndAddSdkForInspection(module: Module): Sdk? = createAndAddSdkForConfigurator(module)

  companion object {
    private fun getDataAndPath(module: Module): Pair<PyTargetAwareAdditionalData, String>? {
      val wsl = module.distroThisModuleResidesOn ?: return null
      val path = UnixPythonSdkFlavor.getDefaultUnixPythons(wsl.uncRootPath).firstOrNull() ?: return null
      // A path that doesn't parse as a WSL UNC path throws IllegalStateException instead of
      // yielding null.
      val pathOnWsl = WslPath.parseWindowsUncPath(path.toString())?.linuxPath ?: error("can't fetch path from $path")
      // The flavor stays unknown, so only the WSL target configuration ties this data to the
      // distribution.
      val data = PyTargetAwareAdditionalData(PyFlavorAndData.UNKNOWN_FLAVOR_DATA).apply {
        targetEnvironmentConfiguration = WslTargetEnvironmentConfiguration(wsl)
      }
      return Pair(data, pathOnWsl)
    }
  }
}
