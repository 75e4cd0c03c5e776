// Stand-in for the host Python plug-in's PyCustomDecoratorIndexer (extension point Pythonid.customDecoratorIndexer):
// an index of decorators whose key the extension computes from the decorator's stub.
package com.jetbrains.python;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.stubs.PyDecoratorStub;

public interface PyCustomDecoratorIndexer {
  ExtensionPointName<PyCustomDecoratorIndexer> EP_NAME = ExtensionPointName.create("Pythonid.customDecoratorIndexer");

  StubIndexKey<String, PyDecorator> getKey();

  /** The key of the decorator in this index, null when it is not indexed. */
  String getKeyForStub(PyDecoratorStub stub);
}
