/*
 * Returns the same Django customization singleton to every project, whichever project is passed
 * in.
 */
package com.jetbrains.django.lang.template

import com.jetbrains.jinja2.template.Jinja2Customization
import com.jetbrains.jinja2.template.Jinja2CustomizationProvider
import com.intellij.openapi.project.Project

class DjangoJinja2CustomizationProvider : Jinja2CustomizationProvider {

    override fun getJinja2Customization(project: Project): Jinja2Customization {
        return DjangoJinja2Customization
    }
}
