/*
 * Models a module's Python interpreter: its SDK, credentials of the type C chosen by each
 * subclass, an optional Docker account name and a credentials description.
 */
package com.jetbrains.python.docker.watcher

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

/**
 * Contains the [module] and its [credentials].
 */
sealed class PyInterpreterInfo<C : Any> {
  abstract val module: Module

  abstract val sdk: Sdk

  abstract val credentials: C

  abstract val dockerAccountName: String?

  abstract val credentialsDetails: String
}
