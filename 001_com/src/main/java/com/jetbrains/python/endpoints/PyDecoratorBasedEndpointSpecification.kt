package com.jetbrains.python.endpoints

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexKey
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.TypeEvalContext

interface PyDecoratorBasedEndpointSpecification : PyUrlEndpointSpecification {
    /**
     * Defines index containing all relevant decorators.
     */
    val indexKey: StubIndexKey<String, PyDecorator>

    /**
     * Implements conventions, determining HTTP methods accepted by the decorator.
     */
    fun httpMethodsForDecorator(decorator: PyDecorator): List<String>

    /**
     * Names of accepted types for the first qualifier of each route decorator.
     */
    val appDefinitions: List<String>

    /**
     * Helper function identifying service-specific decorators
     */
    fun getUrlMappings(project: Project, searchScope: GlobalSearchScope, context: TypeEvalContext): Map<String, PyDecorator> {
        // Keyed by index key, so each key maps to at most one decorator; a later match for the
        // same key replaces an earlier one.
        val endpoints = mutableMapOf<String, PyDecorator>()
        for (key in StubIndex.getInstance().getAllKeys(indexKey, project)) {
            // Returning true from the processor keeps the scan going, so every decorator under the
            // key in scope is checked.
            StubIndex.getInstance().processElements(indexKey, key, project, searchScope, PyDecorator::class.java) { decorator ->
                ProgressManager.checkCanceled()
                // Index elements are assumed to be in Python files; any other containing file
                // fails this cast.
                val decoratorFile = decorator.containingFile as PyFile
                // broad approach to detect declarations: use |decoratorFile.multiResolveName| and
                // let PSI real-time inference determine the type of the router.
                // First, resolve a qualifier by name.
                val isAppDefinition = decoratorFile.multiResolveName(decorator.qualifiedName?.firstComponent!!)
                  .asSequence().mapNotNull { it.element }
                  // all resolved definitions to type-able elements
                  .filterIsInstance<PyTypedElement>()
                  // For the class type assigned to these elements,
                  // determine if the class type is matching one we expect in decorator.
                  .map(context::getType).any { it is PyClassType && it.classQName in appDefinitions }
                // Kept only when the first qualifier resolves to an element whose inferred class
                // type is named in appDefinitions.
                if (isAppDefinition) {
                    endpoints[key] = decorator
                }
                true
            }
        }
        return endpoints
    }
}
