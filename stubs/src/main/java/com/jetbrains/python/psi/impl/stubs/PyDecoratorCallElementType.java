// Stand-in for the host Python plug-in's PyDecoratorCallElementType: the stub type of decorators; it puts each
// decorator into the registered custom decorator indexes.
package com.jetbrains.python.psi.impl.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.jetbrains.python.PyCustomDecoratorIndexer;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.impl.PyDecoratorImpl;
import com.jetbrains.python.psi.stubs.PyDecoratorStub;

/**
 * Builds PSI for decorator nodes and puts each decorator's qualified name and the registered
 * custom decorator keys into the stub indexes.
 */
public class PyDecoratorCallElementType extends PyStubElementType<PyDecoratorStub, PyDecorator> {
  public static final PyDecoratorCallElementType INSTANCE = new PyDecoratorCallElementType();

  public PyDecoratorCallElementType() {
    super("DECORATOR_CALL");
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new PyDecoratorImpl(node);
  }

  /**
   * Returns the stub's existing PSI instead of building a new PyDecoratorImpl from the stub as the
   * host does.
   */
  @Override
  public PyDecorator createPsi(PyDecoratorStub stub) {
    return stub.getPsi();
  }

  @Override
  public void indexStub(PyDecoratorStub stub, IndexSink sink) {
    if (stub.getQualifiedName() != null) {
      sink.occurrence(com.jetbrains.python.psi.stubs.PyDecoratorStubIndex.KEY, stub.getQualifiedName().toString());
    }
    for (PyCustomDecoratorIndexer indexer : PyCustomDecoratorIndexer.EP_NAME.getExtensionList()) {
      String key = indexer.getKeyForStub(stub);
      if (key != null) sink.occurrence(indexer.getKey(), key);
    }
  }
}
