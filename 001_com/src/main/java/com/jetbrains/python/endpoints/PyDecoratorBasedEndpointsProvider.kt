/*
 * Exposes the routes of a Python web framework to the IDE endpoints view, using the decorator stub
 * index that an endpoint specification supplies. getEndpointGroups collects every file that holds
 * an indexed decorator. getEndpoints then rescans one file, keeps the decorators whose first
 * qualifier resolves to an expected app class, and emits one mapping per URL and HTTP method. Each
 * mapping stores a smart pointer to its decorator, which navigation, documentation, URL targets
 * and validity checks dereference later.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.endpoints.SearchScopeEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.url.HttpUrlResolver
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * This class helps extract endpoints form python file based on decorators provided in PyDecoratorBasedEndpointSpecification
 */
abstract class PyDecoratorBasedEndpointsProvider(private val endpointSpec: PyDecoratorBasedEndpointSpecification) :
    EndpointsUrlTargetProvider<PyFile, PyDecoratorEndpointMapping> {

    override val endpointType: EndpointType = EndpointTypes.HTTP_SERVER_TYPE

    override val presentation: FrameworkPresentation =
        FrameworkPresentation(endpointSpec.frameworkName, endpointSpec.frameworkName, endpointSpec.frameworkIcon)

    /**
     * Endpoints are reported only if a package named after the framework is installed in some
     * module of the project.
     */
    override fun getStatus(project: Project): EndpointsProvider.Status =
        if (packageInstalledForAnyModule(project, endpointSpec.frameworkName))
            EndpointsProvider.Status.HAS_ENDPOINTS else EndpointsProvider.Status.UNAVAILABLE

    override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PyFile> {
        // Other filter kinds carry no search scope, so they yield no groups.
        if (filter !is SearchScopeEndpointsFilter) return emptyList()

        // A file with several route decorators is added once, and the set keeps the order in which
        // the index returned the files.
        val endpoints = LinkedHashSet<PyFile>()
        StubIndex.getInstance().processAllKeys(endpointSpec.indexKey, project) { key ->
            StubIndex.getElements(endpointSpec.indexKey, key, project, filter.transitiveSearchScope, PyDecorator::class.java)
                .map(PyDecorator::getContainingFile)
                .filterIsInstance<PyFile>()
                .forEach(endpoints::add)
            // Returning true tells the index to continue with the next key, so every key is
            // visited.
            true
        }
        return endpoints
    }

    override fun getEndpoints(group: PyFile): Iterable<PyDecoratorEndpointMapping> {
        val context = TypeEvalContext.codeInsightFallback(group.project)
        // The scope is limited to this one file. Because the result is keyed by URL, two
        // qualifying decorators with the same key in the file leave only the last one processed.
        val urlMappings = endpointSpec.getUrlMappings(group.project, GlobalSearchScope.fileScope(group), context)
        // A decorator whose methods are GET and POST becomes two mappings that share its URL and
        // pointer.
        return urlMappings.entries.flatMap { (url, decorator) ->
            endpointSpec.httpMethodsForDecorator(decorator).map { method ->
                PyDecoratorEndpointMapping(url, method, SmartPointerManager.createPointer(decorator))
            }
        }
    }

    override fun getEndpointPresentation(group: PyFile, endpoint: PyDecoratorEndpointMapping): ItemPresentation {
        return HttpMethodPresentation(endpoint.url, endpoint.method, group.name, endpointSpec.frameworkIcon)
    }

    override fun getModificationTracker(project: Project): ModificationTracker {
        return PsiManager.getInstance(project).getModificationTracker().forLanguage(PythonLanguage.INSTANCE)
    }

    override fun getDocumentationElement(group: PyFile, endpoint: PyDecoratorEndpointMapping): PsiElement? {
        // Null when the pointer no longer resolves; otherwise the decorator's target element is
        // returned.
        return (endpoint.pointer.element as PyDecorator?)?.target
    }

    override fun getNavigationElement(group: PyFile, endpoint: PyDecoratorEndpointMapping) = endpoint.pointer.element

    override fun getUrlTargetInfo(group: PyFile, endpoint: PyDecoratorEndpointMapping): Iterable<UrlTargetInfo> {
        // The stored URL string is parsed into path segments by the specification's path rules.
        return listOf(
          PyUrlTargetInfo(
            UrlConstants.HTTP_SCHEMES, HttpUrlResolver.HTTP_AUTHORITY, endpointSpec.pathSpecification.parsePath(endpoint.url),
            endpointSpec.frameworkIcon, endpoint.pointer, endpointSpec
          )
        )
    }

    override fun isValidEndpoint(group: PyFile, endpoint: PyDecoratorEndpointMapping): Boolean {
        // A pointer that has lost its element counts as invalid rather than throwing.
        return endpoint.pointer.element?.let { (it as PyDecorator).isValid } ?: false
    }
}
