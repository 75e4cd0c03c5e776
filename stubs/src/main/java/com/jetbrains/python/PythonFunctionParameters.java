// Stand-in for the host Python plug-in's PythonFunctionParameters: parameters of standard-library functions.
package com.jetbrains.python;

public final class PythonFunctionParameters {
  private PythonFunctionParameters() {
  }

  /** {@code os.environ.setdefault(key, failobj)}. */
  public static final FunctionParameter ENV_SET_DEFAULT_KEY = parameter(0, "key");
  public static final FunctionParameter ENV_SET_DEFAULT_FAILOBJ = parameter(1, "failobj");

  private static FunctionParameter parameter(int position, String name) {
    return new FunctionParameter() {
      @Override public int getPosition() { return position; }

      @Override public String getName() { return name; }
    };
  }
}
