/*
 * Key and value record; one field is set, the other left at its default.
 */
package com.jetbrains.django

data class RouteOrOffset (
    val route: String = "",
    val offset: Int = -1,
)
