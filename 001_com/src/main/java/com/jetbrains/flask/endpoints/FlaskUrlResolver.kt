package com.jetbrains.flask.endpoints

import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.openapi.project.Project
import com.jetbrains.python.endpoints.PyDecoratorBasedUrlResolver
import com.jetbrains.python.endpoints.packageInstalledForAnyModule

/**
 * Resolves request URLs against the project's Flask routes.
 */
class FlaskUrlResolver(project: Project) : PyDecoratorBasedUrlResolver(project, FlaskUrlEndpointSpecification) {
  class Factory : UrlResolverFactory {
    /**
     * Checked anew on each call, so a project where Flask gets installed later will then get a
     * resolver.
     */
    override fun forProject(project: Project): UrlResolver? {
      // No resolver for a project where no module has Flask installed.
      return if (packageInstalledForAnyModule(project, FlaskUrlEndpointSpecification.frameworkName)) FlaskUrlResolver(project) else null
    }
  }
}
