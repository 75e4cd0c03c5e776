// Stand-in for the IDE host's endpoint filters (microservices plug-in): where endpoints are looked for.
package com.intellij.microservices.endpoints

import com.intellij.psi.search.GlobalSearchScope

interface EndpointsFilter

open class SearchScopeEndpointsFilter(val transitiveSearchScope: GlobalSearchScope) : EndpointsFilter
