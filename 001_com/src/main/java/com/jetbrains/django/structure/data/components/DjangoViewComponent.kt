/*
 * Wraps any navigatable PSI element as a view component; unlike admin and model components there
 * is no Django wrapper, so the element itself supplies every value and handles navigation.
 */
package com.jetbrains.django.structure.data.components

import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.navigation.NavigationRequest
import com.intellij.pom.Navigatable
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.structure.data.DjangoComponent
import com.jetbrains.django.structure.data.DjangoComponentType

import javax.swing.Icon

class DjangoViewComponent(
  val psiViewElement: NavigatablePsiElement,
  override val applicationModel: DjangoApplicationModel
) : DjangoComponent, Navigatable {
  override val componentType: DjangoComponentType = DjangoComponentType.VIEW

  /**
   * Read once when the component is built; an element without a name shows as "Unknown".
   */
  override val displayName: String = psiViewElement.name ?: "Unknown"

  /**
   * The icon includes the element's visibility marker and is fixed at construction.
   */
  override val icon: Icon = psiViewElement.getIcon(Iconable.ICON_FLAG_VISIBILITY)

  override val virtualFile: VirtualFile = psiViewElement.containingFile.virtualFile

  override val psiElement: PsiElement = psiViewElement

  /**
   * Matches the id DjangoViewComponentGroup passes, tying view rows and their group to one context
   * menu.
   */
  override val contextMenuActionsId: String = "Django.Structure.ContextMenu.View"

  override fun canNavigate(): Boolean {
    return psiViewElement.canNavigate()
  }

  override fun canNavigateToSource(): Boolean {
    return psiViewElement.canNavigateToSource()
  }

  /**
   * Forwarded unchanged, so navigation results match the wrapped element exactly.
   */
  override fun navigate(requestFocus: Boolean) {
    psiViewElement.navigate(requestFocus)
  }

  override fun navigationRequest(): NavigationRequest? {
    return psiViewElement.navigationRequest()
  }
}
