// Stand-in for the host Python plug-in's Property: a property of a class and its accessors.
package com.jetbrains.python.psi;

import com.jetbrains.python.toolbox.Maybe;

public interface Property {
  Maybe<PyCallable> getGetter();

  String getName();
}
