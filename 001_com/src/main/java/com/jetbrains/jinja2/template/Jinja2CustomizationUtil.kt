/*
 * Looks up a project's Jinja2Customization from the providers registered under one extension
 * point.
 */
package com.jetbrains.jinja2.template

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

object Jinja2CustomizationUtil {
    fun getJinja2CustomizationProvider(project: Project): Jinja2Customization {
        // The first provider's result wins; if no provider is registered, firstNotNullOf throws
        // NoSuchElementException.
        return jinja2CustomizationEP.extensions.firstNotNullOf { p: Jinja2CustomizationProvider -> p.getJinja2Customization(project) }
    }

    val jinja2CustomizationEP = ExtensionPointName.create<Jinja2CustomizationProvider>("com.intellij.jinja2.customizationProvider")
}
