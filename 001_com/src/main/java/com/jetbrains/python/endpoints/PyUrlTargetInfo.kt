/*
 * Represents one URL endpoint backed by a Python decorator and exposes its path, schemes,
 * authorities and icon to the microservices URL framework. HTTP methods and PSI targets are read
 * through the decorator's smart pointer on each access. Once the decorator no longer resolves,
 * they become empty or null. Equality and hashing use schemes, authorities, path and methods but
 * not the pointer, so two decorators with the same route and methods count as one target.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.jetbrains.python.psi.PyDecorator
import javax.swing.Icon

class PyUrlTargetInfo(override val schemes: List<String>,
                      override val authorities: List<Authority>,
                      override val path: UrlPath,
                      override val icon: Icon,
                      val decorator: SmartPsiElementPointer<PyDecorator>,
                      val specification: PyDecoratorBasedEndpointSpecification) : UrlTargetInfo {
  // recomputed on each access, since the decorator may change
  override val methods: Set<String>
    get() = ReadAction.compute<Set<String>, RuntimeException> {
      // Names are uppercased, so "get" and "GET" give the same set, and a decorator that no longer
      // resolves gives an empty set.
      decorator.getElement()?.let {
        specification.httpMethodsForDecorator(it)
      }?.map { it.uppercase() }?.toSet() ?: emptySet()
    }

  /**
   * Documentation comes from the decorator's target rather than the decorator itself, and is null
   * when the pointer no longer resolves.
   */
  override val documentationPsiElement: PsiElement?
    get() = decorator.getElement()?.getTarget()

  override fun resolveToPsiElement(): PsiElement? {
    // Returns null when the pointer no longer resolves or the element is no longer valid.
    return decorator.getElement()?.takeIf { it.isValid }?.let { decorator.getElement() }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PyUrlTargetInfo

    if (schemes != other.schemes) return false
    if (authorities != other.authorities) return false
    if (path != other.path) return false
    // Comparing methods recomputes them for both objects through a read action, so the result
    // follows the current decorator code.
    if (methods != other.methods) return false

    return true
  }

  override fun hashCode(): Int {
    var result = schemes.hashCode()
    result = 31 * result + authorities.hashCode()
    result = 31 * result + path.hashCode()
    result = 31 * result + methods.hashCode()
    return result
  }

}
