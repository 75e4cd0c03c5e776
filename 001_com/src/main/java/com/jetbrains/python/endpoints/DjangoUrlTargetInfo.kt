/*
 * Describes a Django URL endpoint as a URL target with fixed HTTP schemes, two exact local
 * authorities and a given path. The HTTP methods are computed again on each access from the view
 * behind the endpoint. PSI is kept through smart pointers so it can be resolved again after edits,
 * and the method lookup runs inside a read action. Equality and hashing compare schemes,
 * authorities, path and methods, and not the view pointers, so two infos for different views are
 * equal when these four values match.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.django.endpoints.DjangoEndpointSpecification
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.types.TypeEvalContext
import icons.PythonUltimateIcons
import java.util.Locale
import javax.swing.Icon

class DjangoUrlTargetInfo(override val path: UrlPath,
                          private val httpMethod: String,
                          private val viewFunction: SmartPsiElementPointer<PyFunction>,
                          private val viewReference: SmartPsiElementPointer<PyReferenceExpression>,
                          private val viewCls: SmartPsiElementPointer<PyClass>?
) : UrlTargetInfo {

  override val schemes: List<String> = UrlConstants.HTTP_SCHEMES

  override val authorities: List<Authority> = listOf("localhost:8000", "localhost").map { Authority.Exact(it) }

  override val icon: Icon = PythonUltimateIcons.Django.DjangoLogo

  /**
   * Always contains httpMethod. With a view class, the class's extracted handler names are added
   * in upper case: a class whose handlers are named get and post adds GET and POST. Without a view
   * class, the methods found for the view function are added as returned.
   */
  override val methods: Set<String>
    get() {
      val methods = mutableSetOf<String>()
      ReadAction.run<RuntimeException> {
        methods.add(httpMethod)
        if (viewCls != null) {
          // A null element, such as after the class was deleted, leaves only httpMethod in the
          // set.
          val definedClass = viewCls.element
          val extractedMethods = definedClass?.let {
            // Handlers without a name are dropped by mapNotNull.
            DjangoEndpointSpecification.extractHttpMethodsFromClassBasedView(it, TypeEvalContext.codeAnalysis(it.project, it.containingFile))
              .mapNotNull { it.name?.uppercase(Locale.ROOT) }.toSet()
          }
          extractedMethods?.let { methods.addAll(it) }
        }
        else {
          // If the function pointer no longer resolves, nothing is added.
          viewFunction.element?.let { DjangoEndpointSpecification.extractHttpMethodsFromFunctionBasedView(it) }
            ?.let { methods.addAll(it) }
        }
      }
      return methods
    }

  override val documentationPsiElement: PsiElement?
    get() = viewFunction.element

  override fun resolveToPsiElement(): PsiElement? {
    // Yields the reference expression only while it resolves and is valid; otherwise null.
    return if (viewReference.element?.isValid == true) viewReference.element else null
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DjangoUrlTargetInfo

    if (schemes != other.schemes) return false
    if (authorities != other.authorities) return false
    if (path != other.path) return false
    // Reading methods on both sides reruns the read action and view analysis, so the result can
    // change after the source is edited.
    if (methods != other.methods) return false

    return true
  }

  /**
   * Uses the same four values as equals, so equal infos get equal hashes; methods is recomputed
   * here too.
   */
  override fun hashCode(): Int {
    var result = schemes.hashCode()
    result = 31 * result + authorities.hashCode()
    result = 31 * result + path.hashCode()
    result = 31 * result + methods.hashCode()
    return result
  }
}
