// Stand-in for the IDE host's ElementPattern: a condition on an object (a PSI element at the caret).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o, ProcessingContext context);

  default boolean accepts(Object o) {
    return accepts(o, new ProcessingContext());
  }
}
