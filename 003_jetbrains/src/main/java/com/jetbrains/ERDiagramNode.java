/*
 * Wraps one Python class as a diagram node: the class is the node's identifying element, and the
 * class's qualified name and its icon (flags 0) serve as the node's tooltip and icon.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramProvider;
import com.jetbrains.python.psi.PyClass;

import javax.swing.Icon;

/**
 * A node of an entity-relationship diagram: a model class.
 */
public class ERDiagramNode extends DiagramNodeBase<PyClass> {
  private final PyClass myClass;

  public ERDiagramNode(PyClass pyClass, DiagramProvider<PyClass> provider) {
    super(provider);
    myClass = pyClass;
  }

  @Override
  public PyClass getIdentifyingElement() {
    return myClass;
  }

  @Override
  public String getTooltip() {
    return myClass.getQualifiedName();
  }

  @Override
  public Icon getIcon() {
    return myClass.getIcon(0);
  }
}
