/*
 * Exposes Django URL mappings to the IDE endpoints view as HTTP server endpoints, grouped by
 * Python file. Groups are found by reading every key of the specification's file index and
 * collecting the Python files that hold any of them within the filter's transitive scope.
 * Endpoints for a group are then read from that single file alone. Framework name, icon, index,
 * path parser and mappings all come from the shared DjangoEndpointSpecification object.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.endpoints.packageInstalledForAnyModule
import com.jetbrains.python.endpoints.DjangoEndpointMapping
import com.jetbrains.python.endpoints.DjangoUrlTargetInfo
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyReferenceExpression

class DjangoEndpointsProvider : EndpointsUrlTargetProvider<PyFile, DjangoEndpointMapping> {
  /**
   * Single source of Django-specific data; every override below reads from it rather than holding
   * state of its own.
   */
  private val endpointSpec = DjangoEndpointSpecification

  override val endpointType: EndpointType = EndpointTypes.HTTP_SERVER_TYPE

  /**
   * The framework name is passed for both of the first two arguments, so the same text names the
   * framework twice.
   */
  override val presentation: FrameworkPresentation = FrameworkPresentation(endpointSpec.frameworkName, endpointSpec.frameworkName, endpointSpec.frameworkIcon)

  /**
   * Endpoints are offered only when a package with the framework's name is installed in at least
   * one module of the project.
   */
  override fun getStatus(project: Project): EndpointsProvider.Status =
    if (packageInstalledForAnyModule(project, endpointSpec.frameworkName)) EndpointsProvider.Status.HAS_ENDPOINTS
    else EndpointsProvider.Status.UNAVAILABLE

  override fun getEndpoints(group: PyFile): Iterable<DjangoEndpointMapping> {
    val project = group.project
    // Scoping the lookup to the group's own file means a mapping declared in another urls file
    // never appears under this file.
    val scope = GlobalSearchScope.fileScope(group)
    return endpointSpec.getMappings(project, scope)
  }

  override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PyFile> {
    // Any other kind of filter gives no groups at all, so nothing is listed for it.
    if (filter !is SearchScopeEndpointsFilter) return emptyList()
    val keys = FileBasedIndex.getInstance().getAllKeys(endpointSpec.indexId, project)
    // LinkedHashSet keeps files in the order the index reports them.
    val files = LinkedHashSet<PyFile>()
    FileBasedIndex.getInstance().processFilesContainingAnyKey(endpointSpec.indexId, keys, filter.transitiveSearchScope, null, null) { vf ->
      val file = PsiManager.getInstance(project).findFile(vf)
      // Non-Python files are skipped and the index walk continues.
      if (file !is PyFile) return@processFilesContainingAnyKey true
      // A duplicate file is dropped by the set, and processing continues with the remaining files.
      files.add(file)
      // Returning true tells the index to keep walking; returning false would stop after the first
      // file.
      return@processFilesContainingAnyKey true
    }

    return files
  }

  /**
   * Cached endpoint data is invalidated only by Python PSI changes, not by edits in other
   * languages.
   */
  override fun getModificationTracker(project: Project): ModificationTracker = PsiManager.getInstance(project).modificationTracker.forLanguage(PythonLanguage.INSTANCE)

  override fun getEndpointPresentation(group: PyFile, endpoint: DjangoEndpointMapping): ItemPresentation {
    // The containing file's name is shown as the location next to the URL and HTTP method.
    return HttpMethodPresentation(endpoint.url, endpoint.httpMethod, group.name, endpointSpec.frameworkIcon)
  }

  override fun getDocumentationElement(group: PyFile, endpoint: DjangoEndpointMapping): PsiElement? {
    // Documentation comes from the view function, while navigation below goes to the reference
    // written in the urls file.
    return endpoint.viewFunction.element
  }

  override fun getNavigationElement(group: PyFile, endpoint: DjangoEndpointMapping): PsiElement? {
    return endpoint.viewReference.element
  }

  override fun getUrlTargetInfo(group: PyFile, endpoint: DjangoEndpointMapping): Iterable<UrlTargetInfo> {
    // Each mapping yields exactly one target, with its URL string turned into path segments by the
    // Django path specification.
    return listOf(DjangoUrlTargetInfo(
      endpointSpec.pathSpecification.parsePath(endpoint.url),
      endpoint.httpMethod,
      endpoint.viewFunction,
      endpoint.viewReference,
      endpoint.viewCls,
    ))
  }

  override fun isValidEndpoint(group: PyFile, endpoint: DjangoEndpointMapping): Boolean {
    // A missing element, or one that is not a PyReferenceExpression, counts as invalid.
    return (endpoint.viewReference.element as? PyReferenceExpression)?.isValid ?: false
  }
}
