/*
 * Describes one Django code element for the structure view: its kind, label, icon, owning
 * application, source file and PSI element, with navigation inherited from Navigatable.
 */
package com.jetbrains.django.structure.data

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.jetbrains.django.model.applications.DjangoApplicationModel

import javax.swing.Icon

interface DjangoComponent: Navigatable {
  val componentType: DjangoComponentType
  val displayName: String
  val icon: Icon
  val applicationModel: DjangoApplicationModel

  val virtualFile: VirtualFile
  val psiElement: PsiElement

  val contextMenuActionsId: String?
}
