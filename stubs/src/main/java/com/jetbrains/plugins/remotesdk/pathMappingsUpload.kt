// Stand-in for the remote SDK plug-in's savePathMappingsAndScheduleUpload: keeps a deployment server's sync folders
// and upload choice (nothing is kept or uploaded by the stand-in).
package com.jetbrains.plugins.remotesdk

import com.intellij.openapi.project.Project
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import com.jetbrains.plugins.webDeployment.config.WebServerConfig

fun savePathMappingsAndScheduleUpload(project: Project?, webServerConfig: WebServerConfig,
                                      pathMappings: List<DeploymentPathMapping>, uploadChanges: Boolean) {
}
