/*
 * Builds the structure view's model group by asking each given app for its model classes and
 * keeping only those where isDefinedInApplication holds for that app. Each kept class is paired
 * with its app, and all apps' results are flattened into one group in the input order.
 */
package com.jetbrains.django.structure.model.provider

import com.intellij.openapi.project.Project
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.structure.data.components.DjangoModelComponent
import com.jetbrains.django.structure.data.components.DjangoModelComponentGroup
import com.jetbrains.django.structure.model.DjangoComponentGroupProvider
import com.jetbrains.python.psi.types.TypeEvalContext

internal class DjangoModelGroupProvider(private val project: Project) :
  DjangoComponentGroupProvider<DjangoComponentGroup<DjangoModelComponent>> {
  override fun collectComponentGroup(apps: List<DjangoApplicationModel>): DjangoComponentGroup<DjangoModelComponent> {
    // The same code-analysis type context is reused for the lookup in every app.
    val context: TypeEvalContext = TypeEvalContext.codeAnalysis(project, null)
    // An empty apps list yields an empty group, and a class that fails the filter for one app can
    // still appear under another app that passes it.
    val modelClasses = apps.flatMap { app ->
      app.getModelClasses(context)
        .filter { pyClass -> pyClass.isDefinedInApplication(app) }
        .map { pyClass -> DjangoModelComponent(pyClass, app) }
    }
    return DjangoModelComponentGroup(modelClasses)
  }
}
