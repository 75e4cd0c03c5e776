// Stand-in for the IDE host's Query: the results of a search.
package com.intellij.util;

import java.util.Collection;

public interface Query<T> {
  Collection<T> findAll();

  /** Gives each result to the processor until it returns false. */
  default boolean forEach(Processor<? super T> consumer) {
    for (T t : findAll()) {
      if (!consumer.process(t)) return false;
    }
    return true;
  }
}
