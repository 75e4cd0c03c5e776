// Stand-in for the host Python plug-in's PyDecoratorListImpl.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;

import java.util.List;

public class PyDecoratorListImpl extends PyElementImpl implements PyDecoratorList {
  public PyDecoratorListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PyDecorator[] getDecorators() {
    List<PyDecorator> decorators = findChildrenByType(PyElementTypes.DECORATOR_CALL);
    return decorators.toArray(new PyDecorator[0]);
  }

  @Override
  public PyDecorator findDecorator(String name) {
    for (PyDecorator decorator : getDecorators()) {
      // This matches the last name component only, so "b" finds "@a.b". The plug-in compares the
      // full dotted name.
      if (name.equals(decorator.getName())) return decorator;
    }
    return null;
  }
}
