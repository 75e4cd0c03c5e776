// Stand-in for the IDE host's CredentialsTypeEx: a credentials type contributed by a plug-in (Docker, Compose ...).
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;

public abstract class CredentialsTypeEx<T> extends CredentialsType<T> {
  protected CredentialsTypeEx(String name, String prefix) {
    super(name, prefix);
  }
}
