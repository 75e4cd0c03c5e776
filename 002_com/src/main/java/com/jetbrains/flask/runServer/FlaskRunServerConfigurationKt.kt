package com.jetbrains.flask.runServer

import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.extensions.getQName
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageUtil
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant

const val FLASK_APP = "FLASK_APP"
const val FLASK_ENV = "FLASK_ENV"
const val FLASK_DEBUG = "FLASK_DEBUG"


/**
 * Returns null when flask is not installed in the SDK. Versions are scanned newest first, so the
 * highest matching one wins.
 */
fun getFlaskVersion(sdk: Sdk): FlaskVersion? {
  val packageManager = PyPackageManager.getInstance(sdk)
  val pp = PyPackageUtil.findPackage(packageManager.refreshAndGetPackages(false), "flask")
  return pp?.let {
    FlaskVersion.values().reversed().firstOrNull { v -> v.matches(pp) }
  }
}

/**
 * The application name applies to every Python-module target, but to path targets only from 0.13
 * on.
 */
fun isApplicationUsedByTarget(targetType: PyRunTargetVariant, flaskVersion: FlaskVersion) =
  targetType == PyRunTargetVariant.PYTHON ||
    (targetType == PyRunTargetVariant.PATH && flaskVersion >= FlaskVersion.V_0_13)

/**
 * @param file file where target is
 * @param targetApp application variable in [file]. Null if no application variable is chosen (see [FlaskAppTarget])
 */
internal fun FlaskRunServerOptions.configureTarget(version: FlaskVersion, file: PyFile, hasAutoDetectable: Boolean, targetApp: FlaskAppTarget?): Boolean {
  targetType = PyRunTargetVariant.PATH
  target = file.virtualFile.path

  // With no variable chosen, this succeeds only if the file has an auto-detectable application.
  if (targetApp == null) {
    return hasAutoDetectable
  }

  application = targetApp.name

  // Before 0.13 a path target cannot carry the application. It switches to the module name, or
  // without one drops the application.
  if (version < FlaskVersion.V_0_13) {
    val moduleName = file.getQName()?.toString()

    return when {
      // Older versions get the module name as target
      moduleName != null -> {
        targetType = PyRunTargetVariant.PYTHON
        target = moduleName
        true
      }
      else -> {
        application = null
        hasAutoDetectable
      }
    }
  }
  return true
}

/** The form the 001 producer calls: the 001 options are version-free, so the target is set as current Flask takes it. */
internal fun configureTarget(options: FlaskRunServerOptions, file: PyFile, hasAutoDetectable: Boolean, targetApp: FlaskAppTarget?): Boolean =
  options.configureTarget(FlaskVersion.V_0_13, file, hasAutoDetectable, targetApp)
