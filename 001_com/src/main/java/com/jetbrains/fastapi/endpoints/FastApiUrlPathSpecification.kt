/*
 * Tells the URL framework how FastAPI path strings are split into segments, reusing the default
 * declaration context and plugging a custom segment rule into the parser.
 */
package com.jetbrains.fastapi.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.DefaultFrameworkUrlPathSpecification
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement

object FastApiUrlPathSpecification : FrameworkUrlPathSpecification() {
  override fun getUrlPathContext(declaration: PsiElement): UrlPathContext {
    return DefaultFrameworkUrlPathSpecification.getUrlPathContext(declaration)
  }

  override fun getParser(): UrlPksParser = UrlPksParser(null, ::extractFastApiVariable, false)

  // Segments written as "{name}" are path variables, everything else is matched exactly
  private fun extractFastApiVariable(segment: String): UrlPath.PathSegment {
    // For "/items/{item_id}", "items" stays exact and "{item_id}" becomes the variable "item_id";
    // "{a}b" stays exact, and "{}" gives a variable with an empty name.
    return if (segment.startsWith("{") && segment.endsWith("}")) {
      UrlPath.PathSegment.Variable(segment.removeSurrounding("{", "}"))
    }
    else UrlPath.PathSegment.Exact(segment)
  }
}
