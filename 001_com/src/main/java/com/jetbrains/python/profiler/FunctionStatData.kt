/*
 * Turns CallStatData's aggregated counts and times into a FunctionStat, built either from explicit
 * values or from a FuncStat record, and records the functions that call it.
 */
package com.jetbrains.python.profiler

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A class that aggregates profiling data of certain kind of function calls.
 */
open class FunctionStatData(fileName: String,
                            funcName: String,
                            lineNumber: Int,
                            callCnt: Int,
                            totalTimes: Double,
                            ownTimes: Double,
                            profileStatData: ProfileStatData) : CallStatData(fileName, funcName, lineNumber, callCnt,
                                                                             totalTimes, ownTimes, profileStatData), FunctionStat {

  /**
   * Copies the FuncStat fields one to one into the primary constructor.
   */
  constructor(stats: FuncStat, profileStatData: ProfileStatData) : this(stats.file, stats.func_name, stats.line,
                                                                        stats.calls_count, stats.total_time, stats.own_time, profileStatData)

  private val callersList = mutableListOf<FunctionStat>()

  /**
   * Unlike CallTreeStatData.addCaller there is no duplicate check, so a caller added twice is
   * listed twice.
   */
  fun addCaller(func: FunctionStat) {
    callersList.add(func)
  }

  /**
   * Returns a copy, so later addCaller calls do not change a list already handed out.
   */
  override fun getCallers(): List<FunctionStat> = CopyOnWriteArrayList(callersList)
}
