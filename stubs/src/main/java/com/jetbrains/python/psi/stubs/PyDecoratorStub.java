// Stand-in for the host Python plug-in's PyDecoratorStub: what the index keeps of a decorator (its name and the
// literal texts of its arguments).
package com.jetbrains.python.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyDecorator;

public interface PyDecoratorStub extends StubElement<PyDecorator> {
  QualifiedName getQualifiedName();

  /** The value of the string literal passed as the named argument, null if there is none. */
  String getNamedArgumentLiteralText(String name);

  /** The value of the string literal passed as the positional argument at the index, null if there is none. */
  String getPositionalArgumentLiteralText(int position);
}
