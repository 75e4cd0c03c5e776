package com.jetbrains.python.docker.watcher

import com.intellij.platform.workspace.jps.entities.ModuleDependencyItem
import com.intellij.platform.workspace.jps.entities.ModuleEntity

internal fun ModuleEntity.hasSdkDependencies(): Boolean = dependencies.any { it.isSdkDependency() }

/**
 * LinkedHashSet keeps the module's dependency order and drops duplicates.
 */
internal fun ModuleEntity.collectSdkDependencies(): Set<ModuleDependencyItem> =
  LinkedHashSet<ModuleDependencyItem>().also { result ->
    dependencies.filterTo(result) { it.isSdkDependency() }
  }

/**
 * Both an explicit SDK and an SDK inherited from the project count.
 */
private fun ModuleDependencyItem.isSdkDependency(): Boolean =
  this is ModuleDependencyItem.InheritedSdkDependency || this is ModuleDependencyItem.SdkDependency

private fun ModuleDependencyItem.toPresentableString(): String =
  when (this) {
    is ModuleDependencyItem.InheritedSdkDependency -> "<inherited>"
    is ModuleDependencyItem.SdkDependency -> "$this"
    else -> "$this"
  }

/**
 * Joins entries with the default ", " separator.
 */
private fun Iterable<ModuleDependencyItem>.toPresentableString(): String =
  joinToString(transform = ModuleDependencyItem::toPresentableString)
