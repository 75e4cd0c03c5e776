// Stand-in for the host Python plug-in's PyClassStub: the stub of a class (only its type here).
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StubElement;

public interface PyClassStub extends StubElement {
}
