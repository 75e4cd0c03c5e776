/*
 * Keeps, for each project, a record of which modules use a Python SDK backed by Docker or Docker
 * Compose credentials, and keeps the updater's registrations in step with it. Three listeners feed
 * it: opening a project rescans every module, removing a module drops its cached entry, and
 * workspace-model changes to module entities rescan the affected module. For a module,
 * updateSdkStatusForModule builds an interpreter info from the SDK's credentials. It registers
 * that info only when its credentials differ from the cached ones, and it unregisters modules that
 * are disposed or not Docker-based. The map of modules to interpreters is the only state the class
 * holds.
 */
package com.jetbrains.python.docker.watcher

import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.platform.backend.workspace.WorkspaceModelChangeListener
import com.intellij.platform.workspace.jps.entities.ModuleDependencyItem
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntityChange
import com.intellij.platform.workspace.storage.EntityStorageSnapshot
import com.intellij.platform.workspace.storage.VersionedStorageChange
import com.intellij.workspaceModel.ide.impl.legacyBridge.module.ModuleEntityUtils
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.sdk.PythonSdkUtil

@Service(Service.Level.PROJECT)
private class PyDockerProjectInterpretersWatcher {

  /**
   * Holds the last interpreter registered for each module; the check in updateSdkStatusForModule
   * uses it to skip registering again when the credentials have not changed.
   */
  private val moduleToRegisteredInterpreters = mutableMapOf<Module, PyInterpreterInfo<*>>()

  class ProjectListener : ProjectManagerListener {
    override fun projectOpened(project: Project) {
      getInstance(project).updateSdkStatusForProject(project)
    }
  }

  /**
   * Only clears the cached entry, so a later update for that module registers its interpreter
   * again even if the credentials are the same.
   */
  class ModuleListener : com.intellij.openapi.project.ModuleListener {
    override fun moduleRemoved(project: Project, module: Module) {
      getInstance(project).moduleToRegisteredInterpreters.remove(module)
    }
  }

  class SdkEntitiesChangeListener : WorkspaceModelChangeListener {

    /**
     * Only ModuleEntity changes are handled. Added modules are looked up in the after-snapshot and
     * removed ones in the before-snapshot, the only snapshot that still contains them.
     */
    override fun changed(event: VersionedStorageChange) {
      for (change in event.getChanges(ModuleEntity::class.java)) {
        when (change) {
          is EntityChange.Added -> onModuleAddedOrRemoved(event.storageAfter, change.entity, "added")
          is EntityChange.Removed -> onModuleAddedOrRemoved(event.storageBefore, change.entity, "removed")
          is EntityChange.Replaced -> onModuleUpdated(event, change.oldEntity, change.newEntity)
        }
      }
    }

    private fun onModuleAddedOrRemoved(storageWithModule: EntityStorageSnapshot, entity: ModuleEntity, eventType: String) {
      // A module with no SDK dependency and no inherited SDK dependency is skipped, so adding a
      // module that has only other dependencies triggers no update.
      if (!entity.hasSdkDependencies()) return
      val module = ModuleEntityUtils.findModule(entity, storageWithModule)
      if (module != null) {
        LOG.debug {
          "Module '${module.name}' has been $eventType with SDK dependencies [${entity.collectSdkDependencies().toPresentableString()}]"
        }
        getInstance(module.project).updateSdkStatusForModule(module)
      }
      else {
        LOG.info("Module '${entity.name}' has been $eventType, but it is not found in entity storage")
      }
    }

    private fun onModuleUpdated(event: VersionedStorageChange, oldEntity: ModuleEntity, newEntity: ModuleEntity) {
      val oldSdkDependencies = oldEntity.collectSdkDependencies()
      val newSdkDependencies = newEntity.collectSdkDependencies()
      // Set equality ignores order, so reordering the same SDK dependencies triggers no update,
      // and changes to non-SDK dependencies are not seen at all.
      if (newSdkDependencies != oldSdkDependencies) {
        val module = ModuleEntityUtils.findModule(newEntity, event.storageAfter)
        if (module != null) {
          LOG.debug {
            "SDK dependencies of the module '${module.name}' have been changed " +
            "from [${oldSdkDependencies.toPresentableString()}] to [${newSdkDependencies.toPresentableString()}]"
          }
          getInstance(module.project).updateSdkStatusForModule(module)
        }
        else {
          LOG.debug {
            "SDK dependencies have been replaced from [${oldSdkDependencies.toPresentableString()}] to " +
            "[${newSdkDependencies.toPresentableString()}], but the associated module \"${newEntity.name}\" is not found"
          }
        }
      }
    }
  }

  private fun updateSdkStatusForProject(project: Project) {
    for (module in ModuleManager.getInstance(project).modules) {
      updateSdkStatusForModule(module)
    }
  }

  private fun updateSdkStatusForModule(module: Module) {
    LOG.debug { "Updating status for module '${module.name}'" }
    // A disposed module is unregistered without its SDK being looked up.
    if (module.isDisposed) {
      LOG.debug { "Stop watching for changes of '${module.name}' module's assigned SDK as the module is disposed" }
      stopWatchingForInterpreterOfModule(module)
      return
    }

    val sdk = PythonSdkUtil.findPythonSdk(module)
    val sdkAdditionalData = sdk?.sdkAdditionalData

    // A missing SDK, data that is not PyRemoteSdkAdditionalData, or null credentials all lead to a
    // null interpreter below.
    val connectionCredentials = (sdkAdditionalData as? PyRemoteSdkAdditionalData)?.connectionCredentials()

    // Inside the first two branches the credentials are non-null, which can only happen when the
    // SDK was found, so sdk is non-null there.
    val interpreter = when (val credentials = connectionCredentials?.credentials) {
      is DockerCredentialsHolder -> PyDockerInterpreterInfo(module, sdk, credentials)
      is DockerComposeCredentialsHolder -> PyDockerComposeInterpreterInfo(module, sdk, credentials)
      else -> null
    }
    if (interpreter == null) {
      stopWatchingForInterpreterOfModule(module)
    }
    else {
      val oldInterpreter = moduleToRegisteredInterpreters[module]
      // Compares only the credentials. The first registration (old is null) or new credentials
      // register the interpreter; equal credentials keep the old entry even if the Sdk object
      // differs. For example, moving from image a to image b registers again, while a rescan that
      // still finds image a does nothing.
      if (oldInterpreter?.credentials != interpreter.credentials) {
        moduleToRegisteredInterpreters[module] = interpreter
        PyDockerInterpretersUpdater.getInstance().registerInterpreter(interpreter)
      }
    }
  }

  /**
   * Unregisters the module from the updater even if it had no entry in the map.
   */
  private fun stopWatchingForInterpreterOfModule(module: Module) {
    moduleToRegisteredInterpreters.remove(module)
    PyDockerInterpretersUpdater.getInstance().unregisterForModule(module)
  }

  companion object {

    private val LOG = Logger.getInstance(PyDockerProjectInterpretersWatcher::class.java)

    /**
     * Registered as a project-level service, so each project gets its own watcher and its own map.
     */
    private fun getInstance(project: Project): PyDockerProjectInterpretersWatcher = project.service()
  }
}

internal fun ModuleEntity.hasSdkDependencies(): Boolean = dependencies.any { it.isSdkDependency() }

/**
 * A LinkedHashSet keeps the declared order for the log messages and still allows the order-free
 * comparison in onModuleUpdated.
 */
internal fun ModuleEntity.collectSdkDependencies(): Set<ModuleDependencyItem> =
  LinkedHashSet<ModuleDependencyItem>().also { result ->
    dependencies.filterTo(result) { it.isSdkDependency() }
  }

private fun ModuleDependencyItem.isSdkDependency(): Boolean =
  this is ModuleDependencyItem.InheritedSdkDependency || this is ModuleDependencyItem.SdkDependency

/**
 * An inherited SDK prints as <inherited>, and every other dependency uses its toString.
 */
private fun ModuleDependencyItem.toPresentableString(): String =
  when (this) {
    is ModuleDependencyItem.InheritedSdkDependency -> "<inherited>"
    is ModuleDependencyItem.SdkDependency -> "$this"
    else -> "$this"
  }

/**
 * Uses joinToString's default separator, giving a comma-separated list, or an empty string when
 * there are no dependencies.
 */
private fun Iterable<ModuleDependencyItem>.toPresentableString(): String =
  joinToString(transform = ModuleDependencyItem::toPresentableString)
