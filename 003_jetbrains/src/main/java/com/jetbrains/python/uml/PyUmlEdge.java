/*
 * Directed edge between two Python class nodes, carrying the relationship kind that sets its line
 * and arrow.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.jetbrains.python.psi.PyClass;

import org.jetbrains.annotations.NotNull;

public class PyUmlEdge extends DiagramEdgeBase<PyClass> {
    public PyUmlEdge( DiagramNode<PyClass> from, DiagramNode<PyClass> to, @NotNull DiagramRelationshipInfo relationship ) {
        super(from, to, relationship);
    }

}
