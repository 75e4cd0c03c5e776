/*
 * Builds the structure view's admin group by asking each given app for its admin classes and
 * keeping only those where isDefinedInApplication holds for that app. Each kept class is paired
 * with its app, and all apps' results are flattened into one group in the input order.
 */
package com.jetbrains.django.structure.model.provider

import com.intellij.openapi.project.Project
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.structure.data.components.DjangoAdminComponent
import com.jetbrains.django.structure.data.components.DjangoAdminComponentGroup
import com.jetbrains.django.structure.model.DjangoComponentGroupProvider
import com.jetbrains.python.psi.types.TypeEvalContext

internal class DjangoAdminGroupProvider(private val project: Project) :
  DjangoComponentGroupProvider<DjangoComponentGroup<DjangoAdminComponent>> {
  override fun collectComponentGroup(apps: List<DjangoApplicationModel>): DjangoComponentGroup<DjangoAdminComponent> {
    // The same code-analysis type context is reused for the lookup in every app.
    val context: TypeEvalContext = TypeEvalContext.codeAnalysis(project, null)
    // An empty apps list yields an empty group, and a class that fails the filter for one app can
    // still appear under another app that passes it.
    val adminClasses = apps.flatMap { app ->
      app.getAdminClasses(context)
        .filter { pyClass -> pyClass.isDefinedInApplication(app) }
        .map { pyClass -> DjangoAdminComponent(pyClass, app) }
    }
    return DjangoAdminComponentGroup(adminClasses)
  }
}
