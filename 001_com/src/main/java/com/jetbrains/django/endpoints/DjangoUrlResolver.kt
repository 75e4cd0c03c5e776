/*
 * Resolves request URLs against the Django endpoint mappings found in project scope, and lists
 * every mapping as a URL variant. The nested factory creates a resolver only for projects where
 * Django is installed. resolve parses each mapping's URL once, then matches the parsed paths
 * against every combination of the request path. getVariants converts all mappings without
 * filtering.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.search.ProjectScope
import com.jetbrains.python.endpoints.DjangoEndpointMapping
import com.jetbrains.python.endpoints.DjangoUrlTargetInfo
import com.jetbrains.python.endpoints.packageInstalledForAnyModule

class DjangoUrlResolver(private val project: Project,
                        private val endpointSpecification: DjangoEndpointSpecification) : HttpUrlResolver() {

  class Factory : UrlResolverFactory {
    override fun forProject(project: Project): UrlResolver? {
      // Returning null means no Django resolver is offered when no module in the project has the
      // Django package.
      return if (packageInstalledForAnyModule(project, "Django")) {
        DjangoUrlResolver(project, DjangoEndpointSpecification)
      }
      else null
    }
  }

  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> {
    val scope = ProjectScope.getProjectScope(project)
    // Parsing once up front lets each request-path combination reuse the parsed paths; equal
    // mappings collapse into one map key.
    val mappings = endpointSpecification.getMappings(project, scope).associateWith { DjangoEndpointSpecification.pathSpecification.parsePath(it.url) }

    // In the inner lambda, `path` is the mapping's parsed path, not the request path, so each
    // target carries its own pattern; toSet drops targets reached through several combinations.
    return UrlPath.combinations(request.path).flatMap { path ->
      mappings.filter { (_, p) -> p.isCompatibleWith(path) }.map { (endpoint, path) ->
        DjangoUrlTargetInfo(path, endpoint.httpMethod, endpoint.viewFunction, endpoint.viewReference, endpoint.viewCls)
      }
    }.toSet()
  }

  override fun getVariants(): Iterable<UrlTargetInfo> {
    val scope = ProjectScope.getProjectScope(project)
    // Unlike resolve, nothing is filtered or deduplicated here, and each URL is parsed again on
    // every call.
    return endpointSpecification.getMappings(project, scope).map { endpoint ->
      DjangoUrlTargetInfo(endpointSpecification.pathSpecification.parsePath(endpoint.url), endpoint.httpMethod, endpoint.viewFunction,
                          endpoint.viewReference, endpoint.viewCls)
    }
  }
}
