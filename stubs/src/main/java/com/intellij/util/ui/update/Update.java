// Stand-in for the IDE host's Update: a unit of work for MergingUpdateQueue, which may eat other queued updates.
package com.intellij.util.ui.update;

/**
 * No equals by identity here, so the queue merges only through canEat, unlike the host's, which
 * merges equal-identity updates.
 */
public abstract class Update implements Runnable {
  private final Object myIdentity;

  public Update(Object identity) {
    myIdentity = identity;
  }

  /** An update of the given identity that runs the runnable. */
  public static Update create(Object identity, Runnable runnable) {
    return new Update(identity) {
      @Override
      public void run() {
        runnable.run();
      }
    };
  }

  public boolean canEat(Update update) {
    return false;
  }

  @Override
  public String toString() {
    return "Update " + myIdentity;
  }
}
