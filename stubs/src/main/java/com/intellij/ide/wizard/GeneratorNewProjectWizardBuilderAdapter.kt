// Stand-in for the IDE host's GeneratorNewProjectWizardBuilderAdapter: a generator of the New Project wizard offered
// as a module builder.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.project.Project
import javax.swing.Icon

abstract class GeneratorNewProjectWizardBuilderAdapter(val wizard: GeneratorNewProjectWizard) : ModuleBuilder() {
  override fun getBuilderId(): String = wizard.id

  override fun getPresentableName(): String = wizard.name

  override fun getNodeIcon(): Icon = wizard.icon

  override fun setupProject(project: Project, context: WizardContext) {
    wizard.createStep(context).setupProject(project)
  }
}
