/*
 * Describes a module's Python interpreter that runs in a Docker image, exposing the credentials'
 * account name and a text naming the image.
 */
package com.jetbrains.python.docker.watcher

import com.intellij.docker.remote.DockerCredentialsHolder
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

class PyDockerInterpreterInfo(
  override val module: Module,
  override val sdk: Sdk,
  override val credentials: DockerCredentialsHolder
) : PyInterpreterInfo<DockerCredentialsHolder>() {

  override val dockerAccountName: String? get() = credentials.accountName

  override val credentialsDetails: String get() = "image '${credentials.imageName}'"
}
