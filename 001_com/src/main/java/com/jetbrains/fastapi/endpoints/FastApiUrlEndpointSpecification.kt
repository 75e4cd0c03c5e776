/*
 * Describes FastAPI routes to the shared decorator-based endpoint support: the application and
 * router classes whose decorators declare endpoints, the path parser, and the stub index key used
 * to find those decorators.
 */
package com.jetbrains.fastapi.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.psi.stubs.StubIndexKey
import com.jetbrains.fastapi.FastApiUrlIndex
import com.jetbrains.python.endpoints.PyDecoratorBasedEndpointSpecification
import com.jetbrains.python.psi.PyDecorator
import icons.PythonUltimateIcons
import javax.swing.Icon

object FastApiUrlEndpointSpecification : PyDecoratorBasedEndpointSpecification {
  override val frameworkName: String = "FastAPI"
  override val frameworkIcon: Icon = PythonUltimateIcons.Fastapi.FastapiLogo
  override val appDefinitions: List<String> = listOf(
    "fastapi.applications.FastAPI",
    "fastapi.routing.APIRouter"
  )

  override val pathSpecification: FrameworkUrlPathSpecification = FastApiUrlPathSpecification

  override val indexKey: StubIndexKey<String, PyDecorator> = FastApiUrlIndex.KEY

  /**
   * The HTTP method is the decorator's last name component, so "app.get" yields ["get"], and a
   * decorator without a qualified name yields an empty list.
   */
  override fun httpMethodsForDecorator(decorator: PyDecorator): List<String> {
    return listOfNotNull(decorator.qualifiedName?.lastComponent)
  }
}
