/*
 * Returns the same Django customization object for every project and never uses the project
 * argument.
 */
package com.jetbrains.django.lang.template

import com.intellij.openapi.project.Project
import com.jetbrains.jinja2.template.Jinja2Customization
import com.jetbrains.jinja2.template.Jinja2CustomizationProvider

class DjangoJinja2CustomizationProvider : Jinja2CustomizationProvider {
  override fun getJinja2Customization(project: Project): Jinja2Customization {
    return DjangoJinja2Customization
  }
}
