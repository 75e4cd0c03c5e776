// Stand-in for the host Python plug-in's Maybe: a value that may be undefined.
package com.jetbrains.python.toolbox;

public class Maybe<T> {
  private final T myValue;
  private final boolean myDefined;

  public Maybe(T value) {
    myValue = value;
    myDefined = true;
  }

  public Maybe() {
    myValue = null;
    myDefined = false;
  }

  public boolean isDefined() {
    return myDefined;
  }

  public T value() {
    if (!myDefined) throw new IllegalStateException("undefined");
    return myValue;
  }
}
