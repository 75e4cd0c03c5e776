package org.jetbrains.plugins.notebooks

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/** Messages of the notebooks code (the Jupyter remote file system's progress titles). */
object NotebooksCoreBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String =
    getMessage(key, *params)
}

/**
 * Top-level so the PropertyKey annotation on message can refer to it as a constant.
 */
private const val BUNDLE = "messages.NotebooksCoreBundle"
