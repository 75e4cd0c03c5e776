/*
 * Describes a module's Python interpreter that runs through a Docker Compose service, exposing the
 * credentials' account name and a text naming that service.
 */
package com.jetbrains.python.docker.watcher

import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

class PyDockerComposeInterpreterInfo(
  override val module: Module,
  override val sdk: Sdk,
  override val credentials: DockerComposeCredentialsHolder
) : PyInterpreterInfo<DockerComposeCredentialsHolder>() {

  override val dockerAccountName: String? get() = credentials.accountName

  override val credentialsDetails: String get() = "Compose service '${credentials.composeServiceName}'"
}
