/*
 * Holds the saved settings of a Flask run configuration: how the app target is given (custom,
 * Python module or file path), extra options, the environment, the debug flag and the application
 * name. checkValid rejects a malformed module or path target before a run. getFlaskAppContent then
 * joins the target and application into one reference string, turning a path target into a path
 * relative to a working directory.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ModuleBasedConfigurationOptions
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.extensions.isWellFormed
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.run.targetBasedConfiguration.TargetWithVariant

class FlaskRunServerOptions : ModuleBasedConfigurationOptions(), TargetWithVariant {

  /**
   * Defaults to CUSTOM, for which checkValid performs no check at all.
   */
  override var targetType by enum(PyRunTargetVariant.CUSTOM)

  override var target by string()

  var additionalOptions by string()

  var flaskEnv by string("development")

  var flaskDebug by property(false)

  var application by string()

  /**
   * Only PYTHON and PATH targets are checked through isWellFormed, and a failure raises a
   * RuntimeConfigurationError carrying a target-specific message.
   */
  fun checkValid() {
    if (targetType == PyRunTargetVariant.CUSTOM) {
      return
    }
    if (targetType == PyRunTargetVariant.PYTHON && !isWellFormed()) {
      throw RuntimeConfigurationError(PythonProBundle.message("flask.dialog.message.provide.qualified.name.module.with.flask.app"))
    }
    if (targetType == PyRunTargetVariant.PATH && !isWellFormed()) {
      throw RuntimeConfigurationError(PythonProBundle.message("flask.dialog.message.provide.path.to.file.with.flask.app"))
    }
  }

  // Builds the app reference: a module name or a path relative to the working directory, optionally followed by ":application".
  fun getFlaskAppContent(workingDirectory: VirtualFile): String? {
    // A null target yields null rather than an error.
    val target = this.target ?: return null
    val pathPart: String
    if (targetType == PyRunTargetVariant.PATH) {
      // A PATH target is resolved in the working directory's file system; if no file is found, or
      // no relative path to it exists, an ExecutionException is thrown.
      val file = workingDirectory.fileSystem.findFileByPath(target) ?: throw ExecutionException(
        PythonProBundle.message("flask.dialog.message.cant.find", target))
      pathPart = VfsUtil.findRelativePath(workingDirectory, file, '/') ?: throw ExecutionException(
        PythonProBundle.message("flask.dialog.message.cant.find.path.from.to", workingDirectory, target))
    }
    else {
      pathPart = target
    }
    // A PATH target resolving to workdir/src/app.py with application "create_app" gives
    // "src/app.py:create_app"; a null or empty application gives just "src/app.py".
    return application.let { if (StringUtil.isNotEmpty(it)) "$pathPart:$it" else pathPart }
  }
}
