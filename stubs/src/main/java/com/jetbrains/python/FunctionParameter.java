// Stand-in for the host Python plug-in's FunctionParameter: where a function's argument is found.
package com.jetbrains.python;

public interface FunctionParameter {
  int POSITION_NOT_SUPPORTED = -1;

  int getPosition();

  String getName();
}
