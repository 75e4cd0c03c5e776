/*
 * Keeps a serializer method field and its get_ method in step when either one is renamed inside a
 * Django facet. canProcessElement accepts only members of a model serializer class that are
 * serializer method fields or valid serializer methods. prepareRenaming then adds the partner
 * element to allRenames, so both names change in one refactoring.
 */
package com.jetbrains.django.packages.restFramework.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.django.packages.restFramework.DrfSerializerPsiUtils
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyPossibleClassMember
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.types.TypeEvalContext
import com.jetbrains.python.refactoring.rename.RenamePyElementProcessor

class RenameSerializerMethodFieldProcessor : RenamePyElementProcessor() {
  override fun canProcessElement(element: PsiElement): Boolean {
    if (!DjangoFacet.isPresent(element)) return false
    if (element !is PyPossibleClassMember) return false
    val ctx = TypeEvalContext.userInitiated(element.project, element.containingFile)
    val elementClass = element.containingClass ?: return false
    if (!with(DrfSerializerPsiUtils) { elementClass.isModelSerializerClass(ctx) }) return false

    return when (element) {
      is PyTargetExpression -> with(DrfSerializerPsiUtils) { element.isSerializerMethodField(ctx) }
      is PyFunction -> with(DrfSerializerPsiUtils) { element.isValidSerializerMethod() }
      else -> false
    }
  }

  override fun prepareRenaming(element: PsiElement, newName: String, allRenames: MutableMap<PsiElement, String>) {
    if (element is PyTargetExpression) {
      val name = element.name ?: return
      val elementClass =
        PsiTreeUtil.getParentOfType(element, PyClass::class.java, true) ?: return
      val referencedFunction = elementClass.findMethodByName(
        "get_$name", false,
        TypeEvalContext.userInitiated(element.project, element.containingFile))
      // A missing get_<name> method, or one that is not a valid serializer method, means only the
      // field is renamed. Otherwise, renaming field "total" to "sum" also renames "get_total" to
      // "get_sum".
      if (referencedFunction == null || !with(DrfSerializerPsiUtils) { referencedFunction.isValidSerializerMethod() }) return
      allRenames[referencedFunction] = "get_${newName}"
    }
    else if (element is PyFunction) {
      val typeEvalContext = TypeEvalContext.userInitiated(element.project, element.containingFile)
      // The !! depends on canProcessElement having accepted only elements with a containing class.
      val functionClass = element.containingClass!!
      val fieldSeekerCases = arrayOf(
        element.name!!.removePrefix("get_"))
      for (case in fieldSeekerCases) {
        val referencedAttribute = functionClass.findClassAttribute(case, false, typeEvalContext)
        if (referencedAttribute != null) {
          if (
            with(DrfSerializerPsiUtils) { referencedAttribute.isSerializerMethodField(typeEvalContext) } &&
            newName.startsWith("get_")) {
            allRenames[referencedAttribute] = newName.removePrefix("get_")
            break
          }
        }
      }
    }
  }
}
