/*
 * Declares the index ID and the "url" name fragment, and classifies an entry as ROUTE when its
 * offset is -1, otherwise OFFSET.
 */
@file:JvmName("DjangoUrlIndexKt")

package com.jetbrains.django

import com.intellij.util.indexing.ID

val DJANGO_URL_INDEX_ID: ID<RouteOrOffset, RouteOrOffset> = ID.create("Python.url.django")

const val URL_NAME_FRAGMENT = "url"

val RouteOrOffset.type get() = if (this.offset == -1) {
    DjangoUrlIndexEntryType.ROUTE
} else {
    DjangoUrlIndexEntryType.OFFSET
}
