/*
 * Builds the references of a Jinja2 load tag: first one library reference per library member, then
 * one reference per loaded name. Any other element gets an empty array.
 */
package com.jetbrains.django.ref

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.django.lang.template.ref.DjangoLoadTagsReference
import com.jetbrains.django.lang.template.ref.DjangoLoadedNameReference
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag

class DjangoLoadTagReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    if (element !is Jinja2LoadTag) {
      return PsiReference.EMPTY_ARRAY
    }

    val members: Array<ASTNode> = element.libraryMembers
    val res = ArrayList<PsiReference>()
    for (m in members) {
      res.add(DjangoLoadTagsReference(element, m))
    }
    // loaded names
    val names: List<Jinja2MemberNameImpl>? = element.loadedNames
    // Loaded names get references only if at least one library reference exists, because each one
    // is bound to the first library reference in res. With no library members, loaded names stay
    // unreferenced.
    if (names != null && res.size > 0) {
      val libRef = res[0] as DjangoLoadTagsReference
      for (n in names) {
        res.add(DjangoLoadedNameReference(element, n, libRef))
      }
    }
    return res.toTypedArray()
  }
}
