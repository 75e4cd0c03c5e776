// Stand-in for the host Python plug-in's PyFunctionStub: the stub of a function.
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StubElement;

public interface PyFunctionStub extends StubElement {
}
