// Stand-in for the IDE host's URL resolvers (microservices plug-in, extension point
// com.intellij.microservices.urlResolverFactory): the targets of a URL and the URLs offered.
package com.intellij.microservices.url

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

class UrlResolveRequest(val schemeHint: String?, val authorityHint: String?, val path: UrlPath, val method: String? = null)

interface UrlResolver {
  val supportedSchemes: List<String>
  fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo>
  fun getVariants(): Iterable<UrlTargetInfo>
}

abstract class HttpUrlResolver : UrlResolver {
  override val supportedSchemes: List<String> get() = UrlConstants.HTTP_SCHEMES

  /** The hosts a URL of this resolver may name: any here. */
  fun getAuthorityHints(schema: String?): List<Authority> = HTTP_AUTHORITY

  companion object {
    @JvmField
    val HTTP_AUTHORITY: List<Authority> = emptyList()
  }
}

interface UrlResolverFactory {
  fun forProject(project: Project): UrlResolver?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<UrlResolverFactory> = ExtensionPointName.create("com.intellij.microservices.urlResolverFactory")
  }
}
