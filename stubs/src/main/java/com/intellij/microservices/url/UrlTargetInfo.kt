// Stand-in for the IDE host's UrlTargetInfo (microservices plug-in): what a URL leads to.
package com.intellij.microservices.url

import com.intellij.psi.PsiElement
import javax.swing.Icon

interface UrlTargetInfo {
  val schemes: List<String>
  val authorities: List<Authority>
  val path: UrlPath
  val methods: Set<String>
  val icon: Icon
  val documentationPsiElement: PsiElement? get() = null
  fun resolveToPsiElement(): PsiElement?
}
