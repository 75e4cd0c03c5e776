package com.jetbrains.python.profiler

/**
 * A class that stores information about the sampling hit - executed function and the position in a sources.
 */
class FunctionSample(private val funname: String?, private val funline: Int?, val filename: String?) : Sample {
  override val name = funname
  override val file = filename
  override val line = funline
  /**
   * A sample without a function name is hidden, and CallTreeView.walk skips its subtree.
   */
  override val isVisible: Boolean get() = name != null
}
