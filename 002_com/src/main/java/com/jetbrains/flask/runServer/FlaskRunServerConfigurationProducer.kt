/*
 * Creates and recognises Flask server run configurations from a location in a Python file.
 * setupConfigurationFromContext checks that Flask is enabled for the module and that the file
 * contains Flask apps. It then binds the module and its SDK and sets the target from the app
 * enclosing the element, using the installed Flask version. isConfigurationFromContext runs the
 * same setup on a fresh template and compares the results.
 */
package com.jetbrains.flask.runServer

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.extensions.sdk
import com.jetbrains.flask.configuration.getFlaskConfiguration
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext

object FlaskRunServerConfigurationProducer : RunConfigurationProducer<FlaskRunServerConfiguration>(FlaskRunServerConfigurationType) {
  override fun isConfigurationFromContext(configuration: FlaskRunServerConfiguration,
                                          context: ConfigurationContext): Boolean {
    val newConfiguration = FlaskRunServerConfigurationFactory.createTemplateConfiguration(context.project)
    if (!setupConfigurationFromContext(newConfiguration, context, Ref(context.psiLocation))) {
      return false
    }
    // Only flaskOptions are compared, so configurations that differ only in other settings still
    // count as matching this context.
    return newConfiguration.flaskOptions == configuration.flaskOptions

  }

  override fun setupConfigurationFromContext(configuration: FlaskRunServerConfiguration,
                                             context: ConfigurationContext?,
                                             sourceElement: Ref<PsiElement>?): Boolean {
    val module = context?.module ?: return false
    if (!getFlaskConfiguration(module).isFlaskEnabled(false)) {
      return false
    }

    val element = sourceElement?.get() ?: return false
    val file = element.containingFile as? PyFile ?: return false

    val typeEvalContext = TypeEvalContext.userInitiated(context.project, file)

    val possibleApps = getFlaskApps(file, typeEvalContext, module.sdk)
    if (possibleApps.isEmpty()) {
      return false
    }
    configuration.flaskOptions.module = module.name
    configuration.module = module
    configuration.isUseModuleSdk = true

    // Without an SDK, or when getFlaskVersion finds no match, V_0_12 is assumed.
    val flaskVersion = module.sdk?.let { getFlaskVersion(it) } ?: FlaskVersion.V_0_12
    // Non-strict ancestry means an app element that is itself the source element counts; null when
    // the element lies outside every app.
    val targetChosenByUser = possibleApps.find { PsiTreeUtil.isAncestor(it.element, element, false) }




    // A false result from configureTarget leaves through the non-local return, so no name is
    // generated; otherwise the name is set and true returned.
    return configuration.flaskOptions.configureTarget(flaskVersion, file, possibleApps.any { it.autoDetectable }, targetChosenByUser)
      .also { if (!it) return false } // No target could be configured
      .also { configuration.setGeneratedName() }
      .let { true }
  }
}
