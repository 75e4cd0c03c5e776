/*
 * Generates FastAPI projects: both configure paths first find an SDK, then createFastApiProject
 * asks for the fastapi package and then the uvicorn[standard] package, with setupProject passed as
 * the callback of the uvicorn step, which is itself the callback of the fastapi step. setupProject
 * creates a FastAPI run configuration, writes main.py and test_main.http from internal templates
 * into the base directory, and points the run configuration at main.py. It then opens both files
 * and schedules an SDK update. If no SDK is found, a FastAPI installation failure is reported and
 * nothing is created.
 */
package com.jetbrains.fastapi

import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.python.PyPsiPackageUtil
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator
import com.jetbrains.python.newProject.PyNewProjectSettings
import com.jetbrains.python.newProject.PythonProjectGenerator
import com.jetbrains.python.packaging.PyPackageUtil
import com.jetbrains.python.remote.PyProjectSynchronizer
import com.jetbrains.python.run.PyRunConfigurationFactory
import com.jetbrains.python.run.PyRunConfigurationFactoryEx
import com.jetbrains.python.sdk.PythonSdkUpdater
import com.jetbrains.python.sdk.PythonSdkUtil
import icons.PythonUltimateIcons
import javax.swing.Icon

class FastApiProjectGenerator : PythonProjectGenerator<PyNewProjectSettings>(), PyFrameworkProjectGenerator {
  override fun configureProject(project: Project, baseDir: VirtualFile, settings: PyNewProjectSettings, module: Module, synchronizer: PyProjectSynchronizer?) {
    // Without an SDK no package can be installed, so the failure is reported and the superclass
    // configuration is skipped as well.
    if (settings.sdk == null) {
      reportPackageInstallationFailure("FastAPI", null)
      return
    }
    createFastApiProject(project, module, baseDir, settings.sdk!!)
    // Runs only once createFastApiProject has returned, and never after the early return above.
    super.configureProject(project, baseDir, settings, module, synchronizer)
  }

  /**
   * Used when no settings object exists, so the SDK comes from the module. Unlike
   * configureProject, no superclass configuration follows.
   */
  override fun configureProjectNoSettings(project: Project, baseDir: VirtualFile, module: Module) {
    val sdk = PythonSdkUtil.findPythonSdk(module)
    if (sdk == null) {
      reportPackageInstallationFailure("FastAPI", null)
      return
    }
    createFastApiProject(project, module, baseDir, sdk)
  }

  override fun getNewProjectPrefix(): String {
    return "fastApiProject"
  }

  override fun getName(): String = PythonProBundle.message("fastapi.framework.name")
  override fun getLogo(): Icon = PythonUltimateIcons.Fastapi.FastapiLogo
  override fun supportsPython3(): Boolean = true
  override fun getFrameworkTitle(): String = PythonProBundle.message("fastapi.framework.name")

  override fun isFrameworkInstalled(sdk: Sdk): Boolean {
    // Refreshes the SDK's package list modally first, so the lookup below sees the current
    // packages. A missing fastapi package yields false.
    val packages = PyPackageUtil.refreshAndGetPackagesModally(sdk)
    return PyPsiPackageUtil.findPackage(packages, "fastapi") != null
  }
  companion object {
    fun createFastApiProject(project: Project, module: Module, baseDir: VirtualFile, sdk: Sdk) {
      // Setup is the innermost callback, so it sits behind both installation requests in order:
      // fastapi first, then uvicorn with its standard extra.
      installFrameworkIfNeeded(project, "FastAPI", "fastapi", sdk, true) {
        installFrameworkIfNeeded(project, "uvicorn", "uvicorn[standard]", sdk, true) {
          setupProject(project, module, baseDir, sdk)
        }
      }
    }

    fun setupProject(project: Project, module: Module, baseDir: VirtualFile, sdk: Sdk) {
      // The cast throws ClassCastException if the registered factory is not the extended
      // implementation.
      val factory: PyRunConfigurationFactoryEx = PyRunConfigurationFactory.getInstance() as PyRunConfigurationFactoryEx
      val type = ConfigurationTypeUtil.findConfigurationType(FastApiRunConfigurationType::class.java)
      // Created before the write action, so its file option can be filled in once main.py exists.
      val runConfiguration = factory.createRunConfiguration(module, type)
      // Creating files from templates changes PSI, so it runs in a write action. The non-null
      // assertion throws if the base directory has no PSI directory.
      WriteAction.run<Throwable> {
        val directory = PsiManager.getInstance(project).findDirectory(baseDir)!!
        val mainTemplate = FileTemplateManager.getInstance(project).getInternalTemplate("FastAPI main")
        val httpTemplate = FileTemplateManager.getInstance(project).getInternalTemplate("FastAPI test_main")
        val mainFile = FileTemplateUtil.createFromTemplate(mainTemplate, "main.py", null, directory) as PsiFile
        val httpFile = FileTemplateUtil.createFromTemplate(httpTemplate, "test_main.http", null, directory) as PsiFile
        (runConfiguration.configuration as FastApiRunConfiguration).fastApiOptions.file = mainFile.virtualFile.path
        // Opening editors is deferred until after the write action. test_main.http opens first
        // without focus, so main.py, which opens last with focus, becomes the active editor.
        invokeLater {
          val editorManager = FileEditorManager.getInstance(project)
          editorManager.openFile(httpFile.virtualFile, false)
          editorManager.openFile(mainFile.virtualFile, true)
        }
      }
      // Uses the same SDK that the installation steps were given.
      PythonSdkUpdater.scheduleUpdate(sdk, project)
    }
  }
}
