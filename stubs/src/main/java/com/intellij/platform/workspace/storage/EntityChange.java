// Stand-in for the IDE host's workspace-model EntityChange: an entity added, removed or replaced.
package com.intellij.platform.workspace.storage;

public abstract class EntityChange<T> {
  public static final class Added<T> extends EntityChange<T> {
    private final T myEntity;

    public Added(T entity) { myEntity = entity; }

    public T getEntity() { return myEntity; }
  }

  public static final class Removed<T> extends EntityChange<T> {
    private final T myEntity;

    public Removed(T entity) { myEntity = entity; }

    public T getEntity() { return myEntity; }
  }

  public static final class Replaced<T> extends EntityChange<T> {
    private final T myOldEntity;
    private final T myNewEntity;

    public Replaced(T oldEntity, T newEntity) {
      myOldEntity = oldEntity;
      myNewEntity = newEntity;
    }

    public T getOldEntity() { return myOldEntity; }

    public T getNewEntity() { return myNewEntity; }
  }
}
