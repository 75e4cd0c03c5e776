// Stand-in for the IDE host's toArray extension of collections: only what this plug-in calls.
package com.intellij.util.containers

fun <T> Collection<T>.toArray(array: Array<T>): Array<T> = (this as java.util.Collection<T>).toArray(array)
