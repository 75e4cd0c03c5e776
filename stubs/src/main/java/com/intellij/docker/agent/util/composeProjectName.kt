// Stand-in for the Docker plug-in's Compose project-name function: the name Compose gives the project of some files.
@file:JvmName("DockerComposeProjectNameKt")
package com.intellij.docker.agent.util

import java.nio.file.Path

/** COMPOSE_PROJECT_NAME of the environment, else the folder of the first Compose file, lower case, letters and digits. */
fun getEffectiveDockerComposeProjectName(explicitName: String?, composeFiles: List<Path>, envs: Map<String, String>): String? =
  explicitName ?: envs["COMPOSE_PROJECT_NAME"]
  ?: composeFiles.firstOrNull()?.toAbsolutePath()?.parent?.fileName?.toString()?.lowercase()?.filter { it.isLetterOrDigit() }
