// Stand-in for the host Python plug-in's PyDecoratorList.
package com.jetbrains.python.psi;

public interface PyDecoratorList extends PyElement {
  PyDecorator[] getDecorators();

  PyDecorator findDecorator(String name);
}
