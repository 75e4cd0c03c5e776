package com.jetbrains.flask.project

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.platform.ProjectTemplate
import com.jetbrains.python.newProject.PythonProjectGenerator
import icons.PythonUltimateIcons
import javax.swing.Icon

/**
 * The Flask entry of the "New Project" list: with the Python interpreter chosen in the wizard, the new project is set up
 * by [FlaskProjectGenerator].
 */
class FlaskProjectTemplate : ProjectTemplate {
  override fun getName(): String = "Flask"

  override fun getDescription(): String = "A Flask web application with a Flask Server run configuration"

  override fun getIcon(): Icon = PythonUltimateIcons.Flask.FlaskLogo

  override fun createModuleBuilder(): ModuleBuilder = object : ModuleBuilder() {
    override fun getBuilderId(): String = "Flask"

    // The builder shows the same name and icon as the template entry.
    override fun getPresentableName(): String = this@FlaskProjectTemplate.getName()

    override fun getNodeIcon(): Icon = this@FlaskProjectTemplate.getIcon()

    override fun setupProject(project: Project, context: WizardContext) {
      // Without an interpreter nothing can be installed.
      val sdk = context.projectJdk ?: return PythonProjectGenerator.reportPackageInstallationFailure(getName(), null)
      // The wizard's interpreter becomes the project SDK before Flask is installed into it.
      ProjectRootManager.getInstance(project).projectSdk = sdk
      // Only the first module is set up. With no module or no base folder, nothing is created.
      val module = ModuleManager.getInstance(project).modules.firstOrNull() ?: return
      val baseDir = project.baseDir ?: return
      FlaskProjectGenerator.createFlaskProject(project, module, baseDir, sdk)
    }
  }
}
