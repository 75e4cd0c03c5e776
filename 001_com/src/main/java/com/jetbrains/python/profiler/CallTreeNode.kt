package com.jetbrains.python.profiler

/**
 * A node of the call tree: the function of its sample, the time spent under it and its callees.
 */
class CallTreeNode(private val sample: Sample,
                   val totalTimeMs: Int,
                   val parent: CallTreeNode?) : CallStat {
  /**
   * createCallTree fills this after construction. Each child keeps its parent, so rootTotalTimeMs
   * walks up to the root.
   */
  val children: MutableList<CallTreeNode> = mutableListOf()

  override val file: String
    get() = sample.file ?: ""

  override val name: String
    get() = sample.name ?: ""

  override val line: Int
    get() = sample.line ?: 0

  val isVisible: Boolean
    get() = sample.isVisible

  /** Time of the whole tree, which the node's share is given of. */
  val rootTotalTimeMs: Int
    get() = parent?.rootTotalTimeMs ?: totalTimeMs

  override fun toString(): String = functionPresentableName(name, file)
}
