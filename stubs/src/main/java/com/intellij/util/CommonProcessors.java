// Stand-in for the IDE host's CommonProcessors: only what this plug-in calls.
package com.intellij.util;

public final class CommonProcessors {
  private CommonProcessors() {
  }

  public static class CollectProcessor<T> implements Processor<T> {
    private final java.util.Collection<T> myCollection;

    public CollectProcessor() {
      this(new java.util.ArrayList<>());
    }

    public CollectProcessor(java.util.Collection<T> collection) {
      myCollection = collection;
    }

    @Override
    public boolean process(T t) {
      if (accept(t)) myCollection.add(t);
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public java.util.Collection<T> getResults() {
      return myCollection;
    }
  }

  public static class CollectUniquesProcessor<T> extends CollectProcessor<T> {
    public CollectUniquesProcessor() {
      super(new java.util.LinkedHashSet<>());
    }
  }

  public static class FindFirstProcessor<T> implements Processor<T> {
    private T myValue;

    @Override
    public boolean process(T t) {
      if (accept(t)) {
        myValue = t;
        return false;
      }
      return true;
    }

    protected boolean accept(T t) {
      return true;
    }

    public boolean isFound() {
      return myValue != null;
    }

    public T getFoundValue() {
      return myValue;
    }
  }
}
