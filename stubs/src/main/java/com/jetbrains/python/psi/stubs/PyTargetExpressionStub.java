// Stand-in for the IDE host's PyTargetExpressionStub: only what this plug-in calls.
package com.jetbrains.python.psi.stubs;

public interface PyTargetExpressionStub extends com.intellij.psi.stubs.StubElement {
  <T> T getCustomStub(Class<T> stubClass);
}
