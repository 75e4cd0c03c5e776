package com.jetbrains.python.profiler

import com.intellij.openapi.vfs.VirtualFile

/**
 * The function list of a profile: one [FunctionStatData] per function of the deterministic stats, with their
 * callers linked; without those, one [CallTreeStatData] per function of the sampled call tree, hits summed.
 */
fun Stats?.createCallStatsList(tree: TreeStats?, data: ProfileStatData, roots: Array<VirtualFile>): List<FunctionStat>? {
  return if (this != null) {
    val result = func_stats.map { FunctionStatData(it, data) }
    // Callers are indexes into func_stats, and result keeps that order, so result[it] is the
    // caller's own object.
    func_stats.forEachIndexed { i, stat -> stat.callers?.forEach { result[i].addCaller(result[it]) } }
    result
  }
  else {
    val root = tree?.call_tree ?: return null
    val byCall = LinkedHashMap<String, CallTreeStatData>()
    fun walk(node: CallTreeStat, parent: CallTreeStatData?) {
      val sample = parseVmProfSampleName(node.name)
      var current = parent
      if (sample.isVisible) {
        // Samples of one function from different branches merge into one entry, and their hits are
        // added together.
        val key = "${sample.file}:${sample.name}:${sample.line}"
        val stat = byCall[key]
        if (stat == null) {
          // A missing file or line becomes "" and 0; a visible sample must have a name.
          current = CallTreeStatData(sample.file ?: "", sample.name!!, sample.line ?: 0, node.count, tree.sampling_interval, data)
          byCall[key] = current
        }
        else {
          stat.hits += node.count
          current = stat
        }
        if (parent != null) {
          current.addCaller(parent)
          parent.addChild(current)
        }
      }
      // Hidden samples get no entry, but their children still attach to the nearest visible
      // ancestor.
      node.children?.forEach { walk(it, current) }
    }
    walk(root, null)
    // The LinkedHashMap keeps functions in the order the walk first met them.
    byCall.values.toList()
  }
}

/**
 * Converts a call-tree node of the wire format, [count] of its sampling intervals spent under it.
 */
fun createCallTree(node: CallTreeStat, count: Int, parent: CallTreeNode?, samplingInterval: Double): CallTreeNode {
  // count times interval times 1000: 25 intervals of 0.001 give 25 ms.
  val result = CallTreeNode(parseVmProfSampleName(node.name), (count * samplingInterval * 1000).toInt(), parent)
  node.children?.forEach { result.children.add(createCallTree(it, it.count, result, samplingInterval)) }
  return result
}

/**
 * What makes two calls the same function: file, name and line.
 */
fun callId(stat: CallTreeStatData): String = "${stat.file}:${stat.name}:${stat.line}"

/**
 * A short label for a function: its name and the base name of its file.
 */
fun functionPresentableName(name: String, file: String): String {
  val baseName = file.substringAfterLast('/').substringAfterLast('\\')
  // With no separator the whole path is the base name, so "src/app.py" gives "main (app.py)". An
  // empty path gives just the name.
  return if (baseName.isEmpty()) name else "$name ($baseName)"
}
