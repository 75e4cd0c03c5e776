// Stand-in for the IDE host's asSafely: a safe cast as an extension.
package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T
