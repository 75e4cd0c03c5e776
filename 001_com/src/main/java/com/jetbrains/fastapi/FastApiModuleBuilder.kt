/*
 * Exposes FastApiNewProjectWizard as a module builder through the wizard builder adapter.
 */
package com.jetbrains.fastapi

import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter

class FastApiModuleBuilder : GeneratorNewProjectWizardBuilderAdapter(FastApiNewProjectWizard())
