// Stand-in for the IDE host's EndpointsProvider (microservices plug-in, extension point
// com.intellij.microservices.endpointsProvider): a framework's endpoint groups and endpoints.
package com.intellij.microservices.endpoints

import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement

interface EndpointsProvider<Group : Any, Endpoint : Any> {
  enum class Status { UNAVAILABLE, AVAILABLE, HAS_ENDPOINTS }

  val endpointType: EndpointType
  val presentation: FrameworkPresentation

  fun getStatus(project: Project): Status
  fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<Group>
  fun getEndpoints(group: Group): Iterable<Endpoint>
  fun getModificationTracker(project: Project): ModificationTracker
  fun getEndpointPresentation(group: Group, endpoint: Endpoint): ItemPresentation
  fun getDocumentationElement(group: Group, endpoint: Endpoint): PsiElement? = null
  fun getNavigationElement(group: Group, endpoint: Endpoint): PsiElement? = null
  fun isValidEndpoint(group: Group, endpoint: Endpoint): Boolean = true

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<EndpointsProvider<*, *>> = ExtensionPointName.create("com.intellij.microservices.endpointsProvider")
  }
}

interface EndpointsUrlTargetProvider<Group : Any, Endpoint : Any> : EndpointsProvider<Group, Endpoint> {
  fun getUrlTargetInfo(group: Group, endpoint: Endpoint): Iterable<com.intellij.microservices.url.UrlTargetInfo>
}
