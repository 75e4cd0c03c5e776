package com.jetbrains.python.profiler

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A class that stores aggregated profiling data of function call in the context of a call subtree.
 */
class CallTreeStatData(val fileName: String,
                       private val funcName: String,
                       private val lineNumber: Int,
                       var hits: Int,
                       private val samplingInterval: Double,
                       private val profileStatData: ProfileStatData) : FunctionStat {

  /**
   * Membership checks use equals, which compares call ids, so two nodes with the same call id are
   * stored only once.
   */
  private val callersList = mutableListOf<FunctionStat>()
  private val childrenList = mutableListOf<FunctionStat>()

  /** Registers the given function as a direct caller of `this` */
  fun addCaller(func: FunctionStat) {
    // A duplicate caller is ignored, so getCallers lists each call id once.
    if (!callersList.contains(func)) {
      callersList.add(func)
    }
  }

  /** Registers the given function as called directly from the body of `this` */
  fun addChild(func: FunctionStat) {
    // A duplicate child is ignored, so ownTimeMs never subtracts the same child twice.
    if (!childrenList.contains(func)) {
      childrenList.add(func)
    }
  }

  /**
   * Returns a snapshot copy; callers added later do not appear in a list already returned.
   */
  override fun getCallers(): List<FunctionStat> = CopyOnWriteArrayList(callersList)

  override val file: String
    get() = fileName

  override val name: String
    get() = funcName

  override val line: Int
    get() = lineNumber

  override val callCount: Int
    get() = hits

  /**
   * Example: 25 hits at a 0.01 interval give 25 * 0.01 * 1000 = 250 ms; toInt truncates fractions.
   */
  override val totalTimeMs: Int
    get() = (hits * samplingInterval * 1000).toInt()

  override val ownTimeMs: Int
    get() {
      // 'Own' means spent in this node and not in its children.
      var calleesTotal = 0
      for (s in childrenList) {
        calleesTotal += s.totalTimeMs
      }
      val time = totalTimeMs - calleesTotal
      // Clamped at zero: total 100 with children 60 and 50 yields 0, not -10.
      return if (time > 0) time else 0
    }

  override val baseTotalTime: Int
    get() = profileStatData.getBaseTotalTimeMs()

  // Two CallTreeStatData objects are equal when their call ids are equal;
  // other objects fall back to the default comparison.
  override fun equals(other: Any?): Boolean {
    return if (other is CallTreeStatData) {
      // Equality rests only on callId, not on hits or the child and caller lists.
      callId(this) == callId(other)
    } else {
      super.equals(other)
    }
  }

  // Consistent with equals: based on the call id
  override fun hashCode(): Int {
    return callId(this).hashCode()
  }
}
