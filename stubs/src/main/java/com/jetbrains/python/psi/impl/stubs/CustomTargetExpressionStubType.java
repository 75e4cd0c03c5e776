// Stand-in for the IDE host's CustomTargetExpressionStubType (extension point Pythonid.customTargetExpressionStubType):
// the custom stub a target gets and the index keys it puts.
package com.jetbrains.python.psi.impl.stubs;

import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.stubs.PyTargetExpressionStub;

public abstract class CustomTargetExpressionStubType<T extends CustomTargetExpressionStub> {
  public static final com.intellij.openapi.extensions.ExtensionPointName<CustomTargetExpressionStubType<?>> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("Pythonid.customTargetExpressionStubType");

  public abstract T createStub(PyTargetExpression psi);

  public abstract T deserializeStub(StubInputStream stream) throws java.io.IOException;

  public void indexStub(PyTargetExpressionStub stub, IndexSink sink) {
  }
}
