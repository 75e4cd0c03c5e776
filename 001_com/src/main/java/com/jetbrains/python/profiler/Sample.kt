package com.jetbrains.python.profiler

/**
 * One sampled frame: function name, line and file, any of which may be unknown.
 */
interface Sample {
  /**
   * Null means the value is unknown, so check each property before using it.
   */
  val name: String?
  val file: String?
  val line: Int?
  val isVisible: Boolean
}
