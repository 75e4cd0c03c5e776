/*
 * Offers completion for the Flask application name field by recomputing the candidates on every
 * request. It copies the editor's current settings into a template configuration, asks that
 * configuration for its possible apps, and replaces the list with their names before the base
 * class matches the prefix.
 */
package com.jetbrains.flask.runServer

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

internal class AppNamesCompletionProvider(private val editor: FlaskRunServerEditor,
                                         private val project: Project) : TextFieldWithAutoCompletionListProvider<String>(emptyList()) {
  override fun getLookupString(item: String): String {
    return item
  }

  override fun fillCompletionVariants(parameters: CompletionParameters, prefix: String, result: CompletionResultSet) {
    // A fresh template configuration takes the editor's current, possibly unsaved, values, so the
    // suggestions follow what is typed rather than what was last saved.
    val conf = ConfigurationTypeUtil.findConfigurationType(FlaskRunServerConfigurationType::class.java).createTemplateConfiguration(project)
    editor.applyTo(conf)
    setItems(conf.possibleApps.mapNotNull { it.name }.toList())
    super.fillCompletionVariants(parameters, prefix, result)
  }

}
