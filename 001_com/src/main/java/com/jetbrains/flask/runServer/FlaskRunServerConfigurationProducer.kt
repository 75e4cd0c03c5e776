/*
 * Builds Flask run-server configurations from the element under the caret in a Python file.
 * setupConfigurationFromContext fills a configuration, then names it. It gives up when there is no
 * module, Flask is disabled for that module, or the file declares no Flask app.
 * isConfigurationFromContext runs the same setup on a fresh template and compares the resulting
 * options, so both methods must stay in step.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.asSafely
import com.jetbrains.flask.configuration.getFlaskConfiguration
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext

private class FlaskRunServerConfigurationProducer : LazyRunConfigurationProducer<FlaskRunServerConfiguration>() {
  override fun getConfigurationFactory(): FlaskRunServerConfigurationType = ConfigurationTypeUtil.findConfigurationType(FlaskRunServerConfigurationType::class.java)

  override fun setupConfigurationFromContext(configuration: FlaskRunServerConfiguration, context: ConfigurationContext, sourceElement: Ref<PsiElement>): Boolean {
    val module = context.module ?: return false
    val flaskConfiguration = getFlaskConfiguration(module)
    if (!flaskConfiguration.isFlaskEnabled(false)) return false
    val element = sourceElement.get() ?: return false
    val file = element.containingFile.asSafely<PyFile>() ?: return false

    // This declaration shadows the ConfigurationContext parameter, and context.project is read
    // before the shadowing takes effect, so later uses of context in this method mean the
    // TypeEvalContext.
    val context = TypeEvalContext.userInitiated(context.project, file)
    val possibleApps = getFlaskApps(file, context)
    if (possibleApps.isEmpty()) return false

    // Module settings are written before configureTarget, so a rejection there returns false with
    // a partly filled configuration.
    configuration.flaskOptions.module = module.name
    configuration.module = module
    configuration.setUseModuleSdk(true)

    // Prefer the app whose declaration contains the selected element
    val targetChosenByUser = possibleApps.find { PsiTreeUtil.isAncestor(it.element, element, false) }
    if (!configureTarget(
        configuration.flaskOptions,
        file,
        possibleApps.any { it.autoDetectable },
        targetChosenByUser)) return false
    configuration.setGeneratedName()
    return true
  }

  override fun isConfigurationFromContext(configuration: FlaskRunServerConfiguration, context: ConfigurationContext): Boolean {
    val factory = ConfigurationTypeUtil.findConfigurationType(FlaskRunServerConfigurationType::class.java)
    val templateConfiguration = factory.createTemplateConfiguration(context.project)
    val sourceElement = Ref.create(context.psiLocation)
    // The template passes through the same filters, so a context the producer rejects never
    // matches an existing configuration.
    if (!setupConfigurationFromContext(templateConfiguration, context, sourceElement)) return false // This configuration can't be created from current context => can't be compatible
    // Matching compares flaskOptions only, so the module, SDK and name set above play no part in
    // it.
    return templateConfiguration.flaskOptions == configuration.flaskOptions
  }
}
