// Stand-in for the host Python plug-in's PyDecoratorStubIndex: decorators by their qualified name (the stand-in's
// StubIndex fills it from PyDecoratorCallElementType).
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.psi.PyDecorator;

public final class PyDecoratorStubIndex {
  public static final StubIndexKey<String, PyDecorator> KEY = StubIndexKey.createIndexKey("Python.Decorator");

  private PyDecoratorStubIndex() {
  }
}
