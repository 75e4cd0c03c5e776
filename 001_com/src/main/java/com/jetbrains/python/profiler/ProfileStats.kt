/*
 * Read-only view of results: function stats, call tree, base time, emptiness.
 */
package com.jetbrains.python.profiler

interface ProfileStats {
  fun getFunctionStats(): List<FunctionStat>?
  fun getBaseTotalTimeMs(): Int
  fun getCallTree(): CallTreeNode?

  fun isEmpty(): Boolean
}
