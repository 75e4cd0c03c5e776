/*
 * Holds the saved settings of a Flask run configuration: how the target is given, the target
 * itself, extra options, environment name, debug flag and application name. Each setting is a
 * delegated property marked @Property for XML persistence. checkValid checks the target settings
 * before a run. getFlaskAppContent combines the target, the working directory and the SDK's Flask
 * version into the app string.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ModuleBasedConfigurationOptions
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.xmlb.annotations.Property
import com.jetbrains.extensions.isWellFormed
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.run.targetBasedConfiguration.TargetWithVariant

class FlaskRunServerOptions : ModuleBasedConfigurationOptions(), TargetWithVariant {
  @Property
  override var targetType: PyRunTargetVariant by property(PyRunTargetVariant.CUSTOM)
  @Property
  override var target: String? by property()

  @Property
  var additionalOptions: String? by property()

  @Property
  var flaskEnv: String? by property("development")
  @Property
  var flaskDebug: Boolean by property(false)
  @Property
  var application: String? by property()

  /**
   * CUSTOM targets pass unchecked. PYTHON and PATH targets throw RuntimeConfigurationError, each
   * with its own message, when isWellFormed() fails for these options.
   */
  fun checkValid() {
    if (targetType == PyRunTargetVariant.CUSTOM) return
    if (targetType == PyRunTargetVariant.PYTHON && !isWellFormed())
      throw RuntimeConfigurationError("Provide a qualified name of module with Flask app")
    if (targetType == PyRunTargetVariant.PATH && !isWellFormed())
      throw RuntimeConfigurationError("Provide a path to file with Flask app")
  }

  /**
   * Returns null when no target is set or getFlaskVersion finds no version for the SDK. A PATH
   * target becomes relative to workingDirectory, so /proj/app.py under /proj gives app.py. If the
   * file is not found or no relative path exists, it throws ExecutionException.
   */
  fun getFlaskAppContent(workingDirectory: VirtualFile, sdk: Sdk): String? {
    val target = target ?: return null
    val pathPart: String
    if (targetType == PyRunTargetVariant.PATH) {
      val file = workingDirectory.fileSystem.findFileByPath(target)
                 ?: throw ExecutionException("Can't find $target")
      pathPart = VfsUtil.findRelativePath(workingDirectory, file, '/') ?:
                 throw ExecutionException("Can't find path from $workingDirectory to $target")
    }
    else {
      pathPart = target
    }

    val version = getFlaskVersion(sdk) ?: return null
    // Appends ":application" only when application is non-empty and isApplicationUsedByTarget
    // accepts this target type and version, so app.py with create_app yields app.py:create_app.
    return if (StringUtil.isNotEmpty(application) && isApplicationUsedByTarget(targetType, version)) "$pathPart:$application" else pathPart
  }
}
