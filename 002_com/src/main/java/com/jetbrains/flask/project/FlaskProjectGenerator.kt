package com.jetbrains.flask.project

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
import com.jetbrains.flask.runServer.FlaskRunServerConfiguration
import com.jetbrains.flask.runServer.FlaskRunServerConfigurationType
import com.jetbrains.python.newProject.PythonProjectGenerator
import com.jetbrains.python.run.PyRunConfigurationFactory
import com.jetbrains.python.run.PyRunConfigurationFactoryEx
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.sdk.PythonSdkUpdater

/**
 * Sets up a new Flask project: installs Flask, writes app.py with one route and the templates and static folders Flask
 * looks in, and creates a "Flask Server" run configuration for app.py.
 */
object FlaskProjectGenerator {
  fun createFlaskProject(project: Project, module: Module, baseDir: VirtualFile, sdk: Sdk) {
    // Setup runs from the install step's callback, not straight after this call.
    PythonProjectGenerator.installFrameworkIfNeeded(project, "Flask", "flask", sdk, true) {
      setupProject(project, module, baseDir, sdk)
    }
  }

  fun setupProject(project: Project, module: Module, baseDir: VirtualFile, sdk: Sdk) {
    val factory = PyRunConfigurationFactory.getInstance() as PyRunConfigurationFactoryEx
    val type = ConfigurationTypeUtil.findConfigurationType(FlaskRunServerConfigurationType::class.java)
    // The configuration is made before the write action, which only fills in its target.
    val runConfiguration = factory.createRunConfiguration(module, type)
    // Files and folders are made inside a write action because PSI changes require write access.
    WriteAction.run<Throwable> {
      // The base folder must have a PSI directory, or the !! throws.
      val directory = PsiManager.getInstance(project).findDirectory(baseDir)!!
      directory.createSubdirectory("templates")
      directory.createSubdirectory("static")
      val appTemplate = FileTemplateManager.getInstance(project).getInternalTemplate("Flask app")
      // The cast assumes the "Flask app" template creates a PsiFile.
      val appFile = FileTemplateUtil.createFromTemplate(appTemplate, "app.py", null, directory) as PsiFile
      // The configuration runs the new file as a path target.
      val options = (runConfiguration.configuration as FlaskRunServerConfiguration).flaskOptions
      options.targetType = PyRunTargetVariant.PATH
      options.target = appFile.virtualFile.path
      // Opening the editor is put off until after the write action ends.
      invokeLater {
        FileEditorManager.getInstance(project).openFile(appFile.virtualFile, true)
      }
    }
    // Rescans the SDK so the newly installed package becomes known to the project.
    PythonSdkUpdater.scheduleUpdate(sdk, project)
  }
}
