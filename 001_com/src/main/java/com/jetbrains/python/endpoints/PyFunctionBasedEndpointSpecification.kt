/*
 * Extends the URL endpoint specification for frameworks that gather mappings of type T within a
 * search scope and name an index keyed and valued by RouteOrOffset.
 */
package com.jetbrains.python.endpoints

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.ID
import com.jetbrains.django.RouteOrOffset

interface PyFunctionBasedEndpointSpecification<T> : PyUrlEndpointSpecification {
  fun getMappings(project: Project, searchScope: GlobalSearchScope): List<T>

  val indexId: ID<RouteOrOffset, RouteOrOffset>
}
