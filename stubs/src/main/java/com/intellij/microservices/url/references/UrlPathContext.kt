// Stand-in for the IDE host's UrlPathContext (microservices plug-in): the schemes and roots a URL path is read in.
package com.intellij.microservices.url.references

class UrlPathContext private constructor(val schemes: List<String>, val isDeclaration: Boolean) {
  fun withDeclarationFlag(isDeclaration: Boolean): UrlPathContext = UrlPathContext(schemes, isDeclaration)

  companion object {
    @JvmStatic
    fun supportingSchemes(schemes: List<String>): UrlPathContext = UrlPathContext(schemes, false)
  }
}
