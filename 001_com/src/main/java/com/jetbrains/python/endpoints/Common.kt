/*
 * Checks whether a package with a given name is installed in the Python SDK of any module in a
 * project.
 */
package com.jetbrains.python.endpoints

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.python.PyPsiPackageUtil
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.sdk.pythonSdk

/**
 * Walks the modules lazily and skips modules without a Python SDK, SDKs that are disposed, and
 * SDKs whose package list is null; it stops at the first match, and a project with no modules
 * yields false.
 */
fun packageInstalledForAnyModule(project: Project, packageName : String) = ModuleManager.getInstance(project).modules.asSequence()
  .mapNotNull { module -> module.pythonSdk }
  .filterNot { sdk -> (sdk as? Disposable)?.let { Disposer.isDisposed(it) } ?: false }
  .mapNotNull { sdk -> PyPackageManager.getInstance(sdk).packages }
  .any { packages -> PyPsiPackageUtil.findPackage(packages, packageName) != null }
