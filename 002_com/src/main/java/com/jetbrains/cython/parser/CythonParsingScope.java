/*
 * Parsing scope with an added cdef flag. Scopes are used as values: withCdef returns an altered
 * copy and leaves the original unchanged.
 */
package com.jetbrains.cython.parser;

import com.jetbrains.python.parsing.ParsingScope;

public class CythonParsingScope extends ParsingScope {

  private boolean myCdef = false;

  protected CythonParsingScope() {
  }

  public CythonParsingScope withCdef(boolean isCdef) {
    final CythonParsingScope result = copy();
    result.myCdef = isCdef;
    return result;
  }

  public boolean isCdef() {
    return myCdef;
  }

  @Override
  protected ParsingScope createInstance() {
    return new CythonParsingScope();
  }

  @Override
  protected CythonParsingScope copy() {
    final CythonParsingScope newScope = (CythonParsingScope) super.copy();
    // The cdef flag is copied on top of the base fields, so scopes derived from a cdef scope keep
    // it.
    newScope.myCdef = myCdef;
    return newScope;
  }
}
