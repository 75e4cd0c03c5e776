// Stand-in for the IDE host's NewProjectWizardStep: a step of the New Project wizard; it sets up the new project.
package com.intellij.ide.wizard

import com.intellij.openapi.project.Project

interface NewProjectWizardStep {
  fun setupProject(project: Project)
}
