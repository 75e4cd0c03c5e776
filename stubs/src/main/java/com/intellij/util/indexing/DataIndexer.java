// Stand-in for the IDE host's DataIndexer: maps a file's content to index keys and values.
package com.intellij.util.indexing;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  Map<Key, Value> map(Data inputData);
}
