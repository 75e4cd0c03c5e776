// Stand-in for the IDE host's CustomTargetExpressionStub: only what this plug-in calls.
package com.jetbrains.python.psi.impl.stubs;

public interface CustomTargetExpressionStub {
  Class<? extends CustomTargetExpressionStubType> getTypeClass();

  void serialize(com.intellij.psi.stubs.StubOutputStream stream) throws java.io.IOException;

  com.intellij.psi.util.QualifiedName getCalleeName();
}
