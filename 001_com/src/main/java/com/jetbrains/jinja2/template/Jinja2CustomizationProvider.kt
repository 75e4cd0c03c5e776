/*
 * Gives a project its Jinja2Customization; Jinja2CustomizationUtil looks these up through its
 * extension point.
 */
package com.jetbrains.jinja2.template

import com.intellij.openapi.project.Project

interface Jinja2CustomizationProvider {
    fun getJinja2Customization(project: Project): Jinja2Customization
}
