// Stand-in for the host Python plug-in's PyVariableNameIndex: the stub index of top-level variable names.
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.python.psi.PyTargetExpression;

public class PyVariableNameIndex {
  public static final StubIndexKey<String, PyTargetExpression> KEY = StubIndexKey.createIndexKey("Py.variable.shortName");
}
