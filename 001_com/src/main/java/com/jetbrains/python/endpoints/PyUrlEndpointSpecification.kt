/*
 * Describes a URL framework to the endpoint tooling: its display name, its icon and the rules for
 * parsing its paths.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import javax.swing.Icon

interface PyUrlEndpointSpecification {
  val frameworkName: String
  val frameworkIcon: Icon
  val pathSpecification: FrameworkUrlPathSpecification
}
