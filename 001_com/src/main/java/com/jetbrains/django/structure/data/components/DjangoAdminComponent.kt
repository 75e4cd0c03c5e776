/*
 * Wraps a Django admin class as a structure component, reading every display value from its
 * adminClass PSI element and forwarding each of the four navigation calls to that same element.
 */
package com.jetbrains.django.structure.data.components

import com.intellij.openapi.util.Iconable
import com.intellij.platform.backend.navigation.NavigationRequest
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.model.modelApi.DjangoAdminClass
import com.jetbrains.django.structure.data.DjangoComponent
import com.jetbrains.django.structure.data.DjangoComponentType

import javax.swing.Icon

class DjangoAdminComponent(
  val djangoAdminClass: DjangoAdminClass,
  override val applicationModel: DjangoApplicationModel
) : DjangoComponent, Navigatable {
  override val componentType: DjangoComponentType = DjangoComponentType.ADMIN

  /**
   * Computed once at construction, so a later rename is not reflected until a new component is
   * built; a null class name shows as "Unknown".
   */
  override val displayName: String = djangoAdminClass.adminClass.name ?: "Unknown"

  /**
   * ICON_FLAG_VISIBILITY requests the class icon with its visibility marker layered on.
   */
  override val icon: Icon = djangoAdminClass.adminClass.getIcon(Iconable.ICON_FLAG_VISIBILITY)

  override val virtualFile = djangoAdminClass.adminClass.containingFile.virtualFile

  override val psiElement: PsiElement = djangoAdminClass.adminClass

  /**
   * Same id that DjangoAdminComponentGroup passes, so admin nodes and their group share one
   * context-menu id.
   */
  override val contextMenuActionsId: String = "Django.Structure.ContextMenu.Admin"

  override fun canNavigate(): Boolean {
    return djangoAdminClass.adminClass.canNavigate()
  }

  override fun canNavigateToSource(): Boolean {
    return djangoAdminClass.adminClass.canNavigateToSource()
  }

  /**
   * Navigation behaves exactly as the admin class's own, including whether focus moves to the
   * editor.
   */
  override fun navigate(requestFocus: Boolean) {
    djangoAdminClass.adminClass.navigate(requestFocus)
  }

  override fun navigationRequest(): NavigationRequest? {
    return djangoAdminClass.adminClass.navigationRequest()
  }
}
