// Stand-in for the IDE host's CredentialsType: a kind of remote connection credentials, with its key and a factory.
package com.intellij.remote;

import com.intellij.openapi.util.Key;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CredentialsType<T> {
  static final List<CredentialsType<?>> ALL = new CopyOnWriteArrayList<>();
  private final String myName;
  private final Key<T> myKey;

  protected CredentialsType(String name, String prefix) {
    myName = name;
    myKey = Key.create(prefix);
    ALL.add(this);
  }

  public String getName() {
    return myName;
  }

  public Key<T> getCredentialsKey() {
    return myKey;
  }

  public abstract T createCredentials();
}
