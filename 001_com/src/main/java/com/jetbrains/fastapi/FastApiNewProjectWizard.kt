package com.jetbrains.fastapi

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.GeneratorNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardStep
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.newProject.PythonProjectGenerator
import icons.PythonUltimateIcons
import javax.swing.Icon

/**
 * The FastAPI project in the New Project wizard: with the Python interpreter chosen in the wizard, the project gets
 * FastAPI and uvicorn, main.py, test_main.http and a FastAPI run configuration.
 */
class FastApiNewProjectWizard : GeneratorNewProjectWizard {
  override val id: String = "FastAPI"
  override val name: String = PythonProBundle.message("fastapi.framework.name")
  override val icon: Icon = PythonUltimateIcons.Fastapi.FastapiLogo

  override fun createStep(context: WizardContext): NewProjectWizardStep = Step(context)

  private inner class Step(private val context: WizardContext) : NewProjectWizardStep {
    override fun setupProject(project: Project) {
      // Without an interpreter nothing can be installed, as in the generator.
      val sdk = context.projectJdk ?: return PythonProjectGenerator.reportPackageInstallationFailure(name, null)
      // The interpreter chosen in the wizard becomes the project SDK before any files are
      // generated.
      ProjectRootManager.getInstance(project).projectSdk = sdk
      // Generation goes into the first module, and a project without a module or a base folder
      // gets nothing.
      val module = ModuleManager.getInstance(project).modules.firstOrNull() ?: return
      val baseDir = project.baseDir ?: return
      FastApiProjectGenerator.createFastApiProject(project, module, baseDir, sdk)
    }
  }
}
