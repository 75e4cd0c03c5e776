// Stand-in for the IDE host's Query: the results of a search.
package com.intellij.util;

import java.util.Collection;

public interface Query<T> {
  Collection<T> findAll();
}
