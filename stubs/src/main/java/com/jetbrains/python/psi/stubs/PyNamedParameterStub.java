// Stand-in for the host Python plug-in's PyNamedParameterStub.
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.python.psi.PyNamedParameter;

public interface PyNamedParameterStub extends StubElement<PyNamedParameter> {
}
