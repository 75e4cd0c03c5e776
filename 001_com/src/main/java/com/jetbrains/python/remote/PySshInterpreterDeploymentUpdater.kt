/*
 * Project service that tracks each module's web server configuration id, derived from its Python
 * SDK, and calls handleSshSdkSwitch when a module's id changes. The module-to-id snapshot is built
 * when the service is created and rebuilt on each roots change. Ids of SDKs added to the table are
 * recorded so that the next change to that id is skipped once. The project listener only forces
 * creation of the service at project open.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.python.remote.sdk.add.wizard.handleSshSdkSwitch
import com.jetbrains.python.sdk.getPythonSdk
import com.jetbrains.python.statistics.getModules
import com.jetbrains.python.target.PyTargetAwareAdditionalData
import java.util.WeakHashMap

@Service(PROJECT)
internal class PySshInterpreterDeploymentUpdater(private val project: Project) {
  /**
   * Modules without a Python SDK are absent; SDKs with no server configuration map to an empty
   * string. Weak keys let disposed modules drop out.
   */
  private var webServerConfigIds: Map<Module, String> = makeWebServerConfigIds()

  /**
   * Each entry absorbs one matching change in modulesUpdate and is then removed.
   */
  private val expectedWebServerConfigIdsToIgnore = HashSet<String>()

  class SdkTableListener(private val project: Project) : ProjectJdkTable.Listener {
    override fun jdkAdded(jdk: Sdk) {
      project.service<PySshInterpreterDeploymentUpdater>().sdkAdded(jdk)
    }
  }

  private fun sdkAdded(sdk: Sdk) {
    getWebServerConfigId(sdk).let {
      if (it.isNotEmpty()) {
        expectedWebServerConfigIdsToIgnore.add(it)
      }
    }
  }

  class ModuleRootListener(private val project: Project) : com.intellij.openapi.roots.ModuleRootListener {
    override fun rootsChanged(event: ModuleRootEvent) {
      project.service<PySshInterpreterDeploymentUpdater>().modulesUpdate()
    }
  }

  private fun modulesUpdate() {
    val newMap = makeWebServerConfigIds()
    for (entry in newMap) {
      val module = entry.key
      val newSdkConfigId = entry.value
      // Example: a module goes from "a" to "b"; if sdkAdded recorded "b", it is removed and
      // nothing is called. Otherwise the switch is handled. remove runs only when the ids differ.
      // Modules that vanished from the new map are not checked.
      if ((webServerConfigIds.getOrDefault(module, "") != newSdkConfigId)
          && !expectedWebServerConfigIdsToIgnore.remove(newSdkConfigId)) {
        // An empty id means no server configuration; it is passed on as null.
        handleSshSdkSwitch(project, if (newSdkConfigId.isNotEmpty()) newSdkConfigId else null)
      }
    }
    webServerConfigIds = newMap
  }

  class PySshProjectManagerListener : ProjectManagerListener {
    override fun projectOpened(project: Project) {
      // Requesting the service makes sure it is created once the project is opened
      project.service<PySshInterpreterDeploymentUpdater>()
    }
  }

  private fun makeWebServerConfigIds(): Map<Module, String> {
    return project.getModules().mapNotNull {
      val pythonSdk = getPythonSdk(it)
      val configId = pythonSdk?.let { sdk -> getWebServerConfigId(sdk) }
      if (configId != null) it to configId else null
    }.toMap(WeakHashMap())
  }

  /**
   * Remote data reads the id from deployment credentials; target data resolves the server
   * configuration in this project. Anything else gives an empty string.
   */
  private fun getWebServerConfigId(sdk: Sdk) =
    when (val data = sdk.sdkAdditionalData) {
      is PyRemoteSdkAdditionalData -> {
        (data.connectionCredentials().credentials as? WebDeploymentCredentialsHolder)?.webServerConfigId
      }
      is PyTargetAwareAdditionalData -> {
        (data.targetEnvironmentConfiguration as? WebDeploymentTargetEnvironmentConfiguration)?.let { configuration ->
          configuration.findWebServerConfig(project)?.id
        }
      }
      else -> null
    } ?: ""

}
