// Stand-in for the IDE host's Kotlin write-action function.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

inline fun <T> runWriteAction(crossinline runnable: () -> T): T =
  ApplicationManager.getApplication().runWriteAction(Computable { runnable() })
