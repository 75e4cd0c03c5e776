// Stand-in for the IDE host's GeneratorNewProjectWizard: a project generator of the New Project wizard.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.WizardContext
import javax.swing.Icon

interface GeneratorNewProjectWizard {
  val id: String
  val name: String
  val icon: Icon

  fun createStep(context: WizardContext): NewProjectWizardStep
}
