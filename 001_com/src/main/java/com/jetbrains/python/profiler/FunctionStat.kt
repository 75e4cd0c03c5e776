package com.jetbrains.python.profiler

/**
 * Profiling figures of one function: calls, total and own time in milliseconds, and the functions that call it.
 */
interface FunctionStat : CallStat {
  val callCount: Int
  val totalTimeMs: Int
  val ownTimeMs: Int
  /** The total time percentages are taken of. */
  val baseTotalTime: Int

  /**
   * Empty for a function nothing is recorded as calling, such as the root of the call tree.
   */
  fun getCallers(): List<FunctionStat>
}
