/*
 * Adapts raw profiler stats and tree stats to ProfileStats, building the per-function list and
 * call tree once at construction.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.vfs.VirtualFile

class ProfileStatData(stats: Stats?, tree: TreeStats?, roots: Array<VirtualFile>) : ProfileStats {

  private val callStatsList = stats.createCallStatsList(tree, this, roots)

  private val baseTotalTime = callStatsList?.map { it.totalTimeMs }?.maxOrNull()

  private val callTreeRoot = tree?.call_tree?.let {
    createCallTree(it, it.count, null, tree.sampling_interval)
  }

  /**
   * Empty only when tree stats arrived without a call tree; no tree stats at all counts as not
   * empty.
   */
  private val empty = tree != null && tree.call_tree == null

  override fun isEmpty(): Boolean = empty

  override fun getFunctionStats(): List<FunctionStat>? = callStatsList

  override fun getCallTree(): CallTreeNode? = callTreeRoot

  /**
   * Largest totalTimeMs, or 1 when there are no stats or the maximum is 0, so the result is never
   * zero.
   */
  override fun getBaseTotalTimeMs(): Int = (baseTotalTime?.let { if (it != 0) it else null } ?: 1)
}
