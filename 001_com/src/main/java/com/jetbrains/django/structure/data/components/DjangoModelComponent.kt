/*
 * Wraps a Django model class as a structure component, taking name, icon, file and PSI element
 * from its pyClass and delegating every navigation call to that class element.
 */
package com.jetbrains.django.structure.data.components

import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.navigation.NavigationRequest
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.model.modelApi.DjangoModelClass
import com.jetbrains.django.structure.data.DjangoComponent
import com.jetbrains.django.structure.data.DjangoComponentType

class DjangoModelComponent(
  val djangoModelClass: DjangoModelClass,
  override val applicationModel: DjangoApplicationModel,
) : DjangoComponent, Navigatable {
  override val componentType: DjangoComponentType = DjangoComponentType.MODEL

  /**
   * Evaluated once when the component is built; a model class whose name is null is labelled
   * "Unknown" rather than failing.
   */
  override val displayName: String = djangoModelClass.pyClass.name ?: "Unknown"

  /**
   * The visibility flag adds the access-level marker to the class icon, fixed at construction like
   * the other values.
   */
  override val icon = djangoModelClass.pyClass.getIcon(Iconable.ICON_FLAG_VISIBILITY)

  override val virtualFile: VirtualFile = djangoModelClass.pyClass.containingFile.virtualFile

  override val psiElement: PsiElement = djangoModelClass.pyClass

  /**
   * Matches the id DjangoModelComponentGroup passes, so model rows and their group header open the
   * same context menu.
   */
  override val contextMenuActionsId: String = "Django.Structure.ContextMenu.Model"

  override fun canNavigate(): Boolean {
    return djangoModelClass.pyClass.canNavigate()
  }

  override fun canNavigateToSource(): Boolean {
    return djangoModelClass.pyClass.canNavigateToSource()
  }

  /**
   * Delegates to the class element, so canNavigate and navigate always agree with what the class
   * itself allows.
   */
  override fun navigate(requestFocus: Boolean) {
    djangoModelClass.pyClass.navigate(requestFocus)
  }

  override fun navigationRequest(): NavigationRequest? {
    return djangoModelClass.pyClass.navigationRequest()
  }
}
