/*
 * Builds the structure view's view group from the URL index rather than from the apps. For every
 * ROUTE entry in project scope, it finds the view reference at the indexed offset in a Python
 * file. It keeps the reference only when it resolves to exactly one project function or class.
 * Each distinct view is then mapped to the app that contains its file, and only views whose app is
 * among the given apps are kept.
 */
package com.jetbrains.django.structure.model.provider

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.ProjectScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.jetbrains.django.DJANGO_URL_INDEX_ID
import com.jetbrains.django.DjangoUrlIndexEntryType
import com.jetbrains.django.RouteOrOffset
import com.jetbrains.django.type
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModelUtil
import com.jetbrains.django.ref.DjangoViewPsiUtils
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.structure.data.components.DjangoViewComponent
import com.jetbrains.django.structure.data.components.DjangoViewComponentGroup
import com.jetbrains.django.structure.model.DjangoComponentGroupProvider
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.resolve.PyResolveContext
import com.jetbrains.python.psi.types.TypeEvalContext

internal class DjangoViewGroupProvider(private val project: Project) : DjangoComponentGroupProvider<DjangoComponentGroup<DjangoViewComponent>> {
  private val indexId: ID<RouteOrOffset, RouteOrOffset> = DJANGO_URL_INDEX_ID

  override fun collectComponentGroup(apps: List<DjangoApplicationModel>): DjangoComponentGroup<DjangoViewComponent> {
    val viewComponents = collectComponents(apps)
    return DjangoViewComponentGroup(viewComponents)
  }

  private fun collectComponents(apps: List<DjangoApplicationModel>): List<DjangoViewComponent> {
    // In dumb mode the index cannot be queried, so the group is empty until indexing finishes.
    if (DumbService.isDumb(project)) return emptyList()

    // Turned into a set so the membership check at the end does not rescan the list for every
    // view.
    val currentApps = apps.toSet()

    val scope = ProjectScope.getProjectScope(project)
    val referencedViews = mutableListOf<PsiElement>()
    for (route in FileBasedIndex.getInstance().getAllKeys(indexId, project)) {
      // The index holds other entry types too, and only route entries point at a view reference.
      if (route.type != DjangoUrlIndexEntryType.ROUTE)
        continue
      // Each value is a file and an offset. Returning true keeps the scan going, so any unusable
      // entry is skipped rather than ending the search.
      FileBasedIndex.getInstance().processValues(indexId, route, null, { vf, offset ->
        val file = PsiManager.getInstance(project).findFile(vf)
        if (file !is PyFile)
          return@processValues true

        // Entries whose offset has no view reference in the file are ignored.
        val viewReference = DjangoViewPsiUtils.extractViewReferenceByOffset(file, offset.offset) ?: return@processValues true
        // The type context is built for the file being resolved, so each entry gets a context for
        // its own file.
        val resolveContext = PyResolveContext.defaultContext(TypeEvalContext.codeAnalysis(project, file))
        // only an unambiguous function or class view located in the project counts
        val viewHandler = PyUtil.multiResolveTopPriority(viewReference.getReference(resolveContext))
          .singleOrNull { it is PyFunction || it is PyClass }
          ?.takeIf { it.manager.isInProject(it) }
          ?: return@processValues true
        // The earlier filter allows only these two kinds, so every surviving handler is added.
        when (viewHandler) {
          is PyClass -> referencedViews.add(viewHandler)
          is PyFunction -> referencedViews.add(viewHandler)
        }
        true
      }, scope)
    }
    // The set removes repeats, for example one view named by three routes yields one component. A
    // view whose file is not inside an app maps to null and is dropped.
    return referencedViews.toSet()
      .mapNotNull { navigatablePsiElement ->
        val componentModel = (navigatablePsiElement as NavigatablePsiElement)
          .containingFile
          .let { DjangoUnnamedApplicationModelUtil.createFromFileInsideApp(it) }
          ?.let { with(DjangoUnnamedApplicationModelUtil) { it.transformToApplicationModel() } }
          ?: return@mapNotNull null
        // A view inside an app that is not in the given list is excluded even though a route
        // references it.
        if (componentModel in currentApps) DjangoViewComponent(navigatablePsiElement, componentModel)
        else null
      }
  }
}
