// Stand-in for the host Python plug-in's Scope: what a scope owner declares about its names.
package com.jetbrains.python.codeInsight.dataflow.scope;

public interface Scope {
  boolean isGlobal(String name);
}
