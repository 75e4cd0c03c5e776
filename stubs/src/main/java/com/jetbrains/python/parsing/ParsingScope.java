// Stand-in for the host Python plug-in's ParsingScope: what the parser is inside of (a function, an async one).
package com.jetbrains.python.parsing;

public class ParsingScope {
  private boolean myFunction;
  private boolean myAsync;

  protected ParsingScope() {
  }

  public ParsingScope withFunction(boolean async) {
    ParsingScope result = copy();
    result.myFunction = true;
    result.myAsync = async;
    return result;
  }

  public boolean isFunction() {
    return myFunction;
  }

  public boolean isAsync() {
    return myAsync;
  }

  protected ParsingScope createInstance() {
    return new ParsingScope();
  }

  /**
   * Unlike the plug-in's copy, which keeps every flag, this copy drops the suite flag.
   */
  protected ParsingScope copy() {
    ParsingScope result = createInstance();
    result.myFunction = myFunction;
    result.myAsync = myAsync;
    return result;
  }

  private boolean mySuite;

  public ParsingScope withSuite() {
    ParsingScope result = copy();
    result.mySuite = true;
    return result;
  }

  public boolean isSuite() {
    return mySuite;
  }
}
