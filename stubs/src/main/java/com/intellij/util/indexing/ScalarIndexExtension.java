// Stand-in for the IDE host's ScalarIndexExtension: an index whose values carry nothing.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;

public abstract class ScalarIndexExtension<K> extends FileBasedIndexExtension<K, Void> {
  @Override
  public final DataExternalizer<Void> getValueExternalizer() {
    return new DataExternalizer<>() {
      @Override
      public void save(java.io.DataOutput out, Void value) {
      }

      @Override
      public Void read(java.io.DataInput in) {
        return null;
      }
    };
  }
}
