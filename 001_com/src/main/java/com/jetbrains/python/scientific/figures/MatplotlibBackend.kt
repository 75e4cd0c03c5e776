/*
 * Holds names shared with the Python process: the environment variable keys the target environment
 * provider sets, and the helper packages it adds to the Python path.
 */
package com.jetbrains.python.scientific.figures

import kotlin.jvm.JvmField

object MatplotlibBackend {
  const val PYCHARM_MATPLOTLIB_INTERACTIVE = "PYCHARM_MATPLOTLIB_INTERACTIVE"
  const val PYCHARM_MATPLOTLIB_INDEX = "PYCHARM_MATPLOTLIB_INDEX"
  const val PYCHARM_DISPLAY_PORT = "PYCHARM_DISPLAY_PORT"
  const val PYCHARM_INTERACTIVE_PLOTS = "PYCHARM_INTERACTIVE_PLOTS"

  @JvmField
  val PYCHARM_MATPLOTLIB_BACKEND_PACKAGES = listOf("pycharm_matplotlib_backend", "pycharm_display")
  const val PYCHARM_DISPLAY_HTTP_PROXY = "PYCHARM_DISPLAY_HTTP_PROXY"
}
