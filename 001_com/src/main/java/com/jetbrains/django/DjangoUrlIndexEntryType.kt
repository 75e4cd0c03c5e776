/*
 * Names the two index entry kinds: a route string or a view offset.
 */
package com.jetbrains.django

enum class DjangoUrlIndexEntryType { ROUTE, OFFSET }
