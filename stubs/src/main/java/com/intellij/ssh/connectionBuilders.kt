// Stand-in for the IDE host's connectionBuilder() extension: the SSH connection builder of some credentials.
@file:JvmName("ConnectionBuilders")
package com.intellij.ssh

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials

fun RemoteCredentials.connectionBuilder(project: Project? = null): ConnectionBuilder = ConnectionBuilder(this)
