/*
 * Turns the decorator-based URL mappings that the endpoint specification finds in project scope
 * into URL targets for the microservices URL framework. Both methods fetch the mappings again on
 * each call, parse each raw path with the specification's path rules and wrap each decorator in a
 * smart pointer inside a PyUrlTargetInfo. resolve keeps only mappings compatible with the
 * requested path, while getVariants returns every mapping.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.ProjectScope
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.types.TypeEvalContext

abstract class PyDecoratorBasedUrlResolver(private val project: Project, internal val endpointSpec: PyDecoratorBasedEndpointSpecification) : HttpUrlResolver() {
  /**
   * toSet merges targets that PyUrlTargetInfo.equals treats as equal (same schemes, authorities,
   * path and methods), such as one mapping matched by two combinations of the request.
   */
  override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> {
    val context = TypeEvalContext.codeInsightFallback(project)
    val scope = ProjectScope.getProjectScope(project)
    // Keys are parsed after the values are wrapped, so two raw paths that parse to the same
    // UrlPath collapse to one entry, and the later entry wins.
    val urlMappings: Map<UrlPath, SmartPsiElementPointer<PyDecorator>> =
      endpointSpec
        .getUrlMappings(project, scope, context)
        .mapValues { SmartPointerManager.createPointer(it.value) }
        .mapKeys { endpointSpec.pathSpecification.parsePath(it.key) }
    // every mapped path compatible with any variant of the requested path becomes a target
    return UrlPath.combinations(request.path).flatMap { combination ->
      urlMappings.filter { (p, _) -> p.isCompatibleWith(combination) }
        .map { (p, target) ->
          PyUrlTargetInfo(supportedSchemes, getAuthorityHints(null), p, endpointSpec.frameworkIcon, target, endpointSpec)
        }
    }
      .toSet()

  }

  override fun getVariants(): Iterable<UrlTargetInfo> {
    val context = TypeEvalContext.codeCompletion(project, null)
    val scope = ProjectScope.getProjectScope(project)
    // Unlike resolve, nothing is merged here, so equal parsed paths still give separate targets.
    return endpointSpec
      .getUrlMappings(project, scope, context)
      .map { (u, d) ->
        PyUrlTargetInfo(supportedSchemes, getAuthorityHints(null), endpointSpec.pathSpecification.parsePath(u), endpointSpec.frameworkIcon, SmartPointerManager.createPointer(d), endpointSpec)
      }

  }
}
