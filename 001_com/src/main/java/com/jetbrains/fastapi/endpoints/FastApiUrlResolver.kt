package com.jetbrains.fastapi.endpoints

import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.openapi.project.Project
import com.jetbrains.python.endpoints.PyDecoratorBasedUrlResolver
import com.jetbrains.python.endpoints.packageInstalledForAnyModule

/**
 * Resolves request URLs against the project's FastAPI routes.
 */
class FastApiUrlResolver(project: Project) : PyDecoratorBasedUrlResolver(project, FastApiUrlEndpointSpecification) {
  class Factory : UrlResolverFactory {
    /**
     * The package check runs on every forProject call, so the answer reflects the packages
     * installed at that moment.
     */
    override fun forProject(project: Project): UrlResolver? {
      // No resolver for a project where no module has FastAPI installed.
      return if (packageInstalledForAnyModule(project, FastApiUrlEndpointSpecification.frameworkName)) FastApiUrlResolver(project) else null
    }
  }
}
