// Stand-in for the IDE host's ID: the name of a file-based index.
package com.intellij.util.indexing;

public class ID<K, V> {
  private final String myName;

  protected ID(String name) {
    myName = name;
  }

  public static <K, V> ID<K, V> create(String name) {
    return new ID<>(name);
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
