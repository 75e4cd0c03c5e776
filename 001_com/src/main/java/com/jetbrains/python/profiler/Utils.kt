package com.jetbrains.python.profiler

import com.intellij.openapi.util.NlsSafe
import java.text.NumberFormat

/**
 * Wraps a comparison that can't handle nulls.
 */
fun <T> nullableComparator(compareFunc: (T, T) -> Int): Comparator<T> = Comparator { o1, o2 ->
  if (o1 !== null && o2 !== null) compareFunc(o1, o2) else if (o1 !== null) 1 else -1
}

/**
 * Return a comparator that uses a given field of the objects being compared on.
 */
fun <T, V : Comparable<V>> fieldComparator(getComparableField: (T) -> V): Comparator<T> = Comparator { o1, o2 ->
  if (o1 !== null && o2 !== null) getComparableField(o1).compareTo(getComparableField(o2)) else if (o1 !== null) 1 else -1
}

@NlsSafe
fun percent(value: Int, total: Int): String {
  // For example, percent(25, 200) gives 0.125, shown as 12.5%. A zero total does not throw; the
  // division yields infinity or NaN.
  return formatPercent(value.toDouble() / total)
}

@NlsSafe
fun formatPercent(percentValue: Double): String {
  val numberFormat = NumberFormat.getPercentInstance()
  // Always show at least one decimal, so 0.5 formats as 50.0% rather than 50%.
  numberFormat.minimumFractionDigits = 1
  return numberFormat.format(percentValue)
}

fun parseVmProfSampleName(name: String): Sample {
  val parts = name.split(":")
  if (parts.size == 1) {
    val funname = parts[0]
    return FunctionSample(funname, null, null)
  }
  else if (parts.size >= 4) {
    val funname = parts[1]
    // A non-numeric line part throws NumberFormatException.
    val funline = parts[2].toInt()
    val filename = if (parts.size == 5) {
      // the file path itself contained a ':' and was split in two
      "" + parts[3] + ":" + parts[4]
    }
    else {
      parts[3]
    }
    return FunctionSample(funname, funline, filename)
  }
  // Names with two or three parts end up here, and the whole name is kept as the filename.
  LOG.warn("Unrecognized node with name '$name'")
  return FunctionSample(null, null, name)
}
