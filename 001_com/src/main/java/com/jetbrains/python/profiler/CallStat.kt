package com.jetbrains.python.profiler

/**
 * A place in the profiled sources: the function's file, name and first line.
 */
interface CallStat {
  val file: String
  val name: String
  /**
   * With file and name, the line tells same-named functions apart.
   */
  val line: Int
}
