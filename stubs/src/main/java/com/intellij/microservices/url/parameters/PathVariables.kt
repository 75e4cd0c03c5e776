// Stand-in for the IDE host's path-variable support (microservices plug-in): references from "{name}" segments to
// what declares them. The engine is the microservices plug-in's; the stand-in builds no references.
package com.intellij.microservices.url.parameters

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PartiallyKnownString

interface PathVariableUsagesProvider {
  fun findSemDefiningElements(pomTarget: PathVariablePsiElement.PathVariablePomTarget): Iterable<PsiElement>
  fun getCompletionVariantsForDeclaration(context: PsiElement): Iterable<LookupElement>
}

class PathVariablePsiElement {
  class PathVariablePomTarget(private val name: String, val scope: PsiElement) {
    fun getName(): String = name
  }
}

object PathVariableDeclarationUtils {
  @JvmStatic
  fun createPathVariableReferencesForPks(host: PsiElement, pks: PartiallyKnownString, parser: UrlPksParser,
                                         usagesProvider: PathVariableUsagesProvider): Array<PsiReference> = PsiReference.EMPTY_ARRAY
}
