/*
 * Defines the Flask server run configuration, whose options live in FlaskRunServerOptions and
 * whose candidate apps come from the target file. Refactoring listeners keep the working
 * directory, target and application name in step with renames. Validation requires an SDK with a
 * supported Flask version before the options themselves are checked.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RefactoringListenerProvider
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.jetbrains.extensions.asPsiElement
import com.jetbrains.extensions.asVirtualFile
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext
import com.jetbrains.python.run.AbstractServerPythonRunConfiguration
import com.jetbrains.python.run.CompositeRefactoringElementListener
import com.jetbrains.python.run.PyWorkingDirectoryRenamer
import com.jetbrains.python.run.UndoRefactoringCompletionListener
import com.jetbrains.python.run.targetBasedConfiguration.createRefactoringListenerIfPossible

class FlaskRunServerConfiguration(project : Project, factory: ConfigurationFactory):
  AbstractServerPythonRunConfiguration<FlaskRunServerConfiguration>(project, factory), RefactoringListenerProvider {

  override fun getOptionsClass(): Class<FlaskRunServerOptions> {
    return FlaskRunServerOptions::class.java
  }

  val flaskOptions: FlaskRunServerOptions
    get() = options as FlaskRunServerOptions

  internal val possibleApps: List<FlaskAppTarget>
    get() {
      // The target is resolved as a virtual file first and as a PSI element second; if neither
      // gives a PyFile, there are no apps.
      val file = flaskOptions.asVirtualFile()?.let { PsiManager.getInstance(project).findFile(it) } as? PyFile
                   ?: flaskOptions.asPsiElement(this) as? PyFile
      if (file != null) {
        val context = TypeEvalContext.userInitiated(project, file)
        // The configuration's own SDK is passed, so version detection follows what this
        // configuration runs with rather than the module's SDK.
        return file.getFlaskApps(context, sdk)
      }
      return emptyList()
    }

  override fun getRefactoringElementListener(element: PsiElement?): RefactoringElementListener? {
    if (element == null) return null

    // The working directory listener is always added; the target listener is added only if one can
    // be built for this element, and the app listener only if the current name matches a found
    // app.
    var renamer = CompositeRefactoringElementListener(PyWorkingDirectoryRenamer(LocalFileSystem.getInstance().findFileByPath(workingDirectorySafe), this))
    createRefactoringListenerIfPossible(element, flaskOptions.asPsiElement(this), flaskOptions.asVirtualFile()) {
      flaskOptions.target = it
    }?.let {
      renamer += it
    }

    flaskOptions.application?.let { currentAppName ->
      possibleApps.firstOrNull { it.name == currentAppName }?.let { target ->
        renamer += object : UndoRefactoringCompletionListener() {
          override fun refactored(element: PsiElement, oldQualifiedName: String?) {
            // The target was captured before the rename, so after it the app is looked up again by
            // element to pick up a new name, keeping the old name if none matches.
            if (target.element == element) {
              flaskOptions.application = possibleApps.firstOrNull { it.element == element }?.name ?: target.name
            }
          }
        }
      }
    }

    return renamer
  }

  override fun suggestedName(): String {
    // A missing working directory throws here, and the empty text makes the name fall back to
    // plain "Flask".
    val app = try { flaskAppContent } catch (e: ExecutionException) { "" }
    return if (!app.isNullOrEmpty()) "Flask ($app)" else "Flask"
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): FlaskRunServerConfigurationEnvironment =
    FlaskRunServerConfigurationEnvironment(this, environment)

  override fun createConfigurationEditor(): FlaskRunServerEditor = FlaskRunServerEditor(this)

  override fun checkConfiguration() {
    super.checkConfiguration()

    sdk?.let {
      val minSupportedVersion: FlaskVersion = FlaskVersion.V_0_12
      // An older version, or none detected, falls through to the warning; only a supported version
      // reaches the options check.
      getFlaskVersion(it)?.let {
        if (it >= minSupportedVersion) {
          flaskOptions.checkValid()
          return
        }
      }
      throw RuntimeConfigurationWarning("Warning: Flask version ${minSupportedVersion.version} or higher required")
    } ?: throw RuntimeConfigurationError("Please set valid SDK")
  }

  val flaskAppContent: String?
    get() {
      val workDir = LocalFileSystem.getInstance().findFileByPath(workingDirectorySafe)
                    ?: throw ExecutionException("Can't find $workingDirectorySafe")
      // Without an SDK this gives null instead of reading the options.
      return sdk?.let { flaskOptions.getFlaskAppContent(workDir) }
    }
}
