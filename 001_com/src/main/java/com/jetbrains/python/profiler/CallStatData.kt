/*
 * Holds one function's profiler figures and turns its seconds into whole milliseconds. The base
 * total time comes from the shared profile data.
 */
package com.jetbrains.python.profiler

/**
 * Figures of one function as the profiler reported them, times given in seconds.
 */
open class CallStatData(override val file: String,
                        override val name: String,
                        override val line: Int,
                        val callCount: Int,
                        private val totalTime: Double,
                        private val ownTime: Double,
                        private val profileStatData: ProfileStatData) : CallStat {
  /**
   * Truncates toward zero: 0.0125 s gives 12.5, which becomes 12 ms.
   */
  val totalTimeMs: Int
    get() = (totalTime * 1000).toInt()

  val ownTimeMs: Int
    get() = (ownTime * 1000).toInt()

  val baseTotalTime: Int
    get() = profileStatData.getBaseTotalTimeMs()

  override fun toString(): String = name
}
