// Stand-in for the host Python plug-in's FQNamesProvider: fully qualified names of a class or function.
package com.jetbrains.python.nameResolver;

public interface FQNamesProvider {
  String[] getNames();

  boolean isClass();

  default boolean alwaysCheckQualifiedName() {
    return true;
  }
}
