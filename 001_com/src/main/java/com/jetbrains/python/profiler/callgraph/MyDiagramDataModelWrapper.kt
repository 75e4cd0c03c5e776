/*
 * Wraps a FunctionStat diagram model and exposes its nodes as a new list; later model changes do
 * not alter a list already returned.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramDataModelWrapper
import com.intellij.diagram.DiagramNode
import com.jetbrains.python.profiler.FunctionStat

class MyDiagramDataModelWrapper(model: DiagramDataModel<FunctionStat>) : DiagramDataModelWrapper(model) {

  fun getNodes(): Collection<DiagramNode<*>> = model.getNodes().toList()

}
