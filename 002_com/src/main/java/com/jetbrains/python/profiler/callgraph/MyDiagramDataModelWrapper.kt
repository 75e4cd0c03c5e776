/*
 * Wraps a FunctionStat diagram data model and returns its nodes as a fresh list copy instead of
 * the model's own collection.
 */
package com.jetbrains.python.profiler.callgraph

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramDataModelWrapper
import com.intellij.diagram.DiagramNode
import com.jetbrains.python.profiler.FunctionStat

internal class MyDiagramDataModelWrapper(model: DiagramDataModel<FunctionStat>) : DiagramDataModelWrapper(model) {

  override fun getNodes(): Collection<DiagramNode<*>> {
    return super.getModel().getNodes().toList()
  }

}
