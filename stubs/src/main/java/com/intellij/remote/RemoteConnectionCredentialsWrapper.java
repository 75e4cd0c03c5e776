// Stand-in for the IDE host's RemoteConnectionCredentialsWrapper: the one credentials object an SDK holds, and its type.
package com.intellij.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.ext.CredentialsCase;

public class RemoteConnectionCredentialsWrapper {
  private Key<?> myKey;
  private Object myCredentials;

  public <C> void setCredentials(Key<C> key, C credentials) {
    myKey = key;
    myCredentials = credentials;
  }

  public Object getCredentials() {
    return myCredentials;
  }

  public CredentialsType<?> getRemoteConnectionType() {
    for (CredentialsType<?> type : CredentialsType.ALL) if (type.getCredentialsKey() == myKey) return type;
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public void switchType(CredentialsCase... cases) {
    CredentialsType<?> type = getRemoteConnectionType();
    for (CredentialsCase c : cases) {
      if (c.getType() == type) {
        c.process(myCredentials);
        return;
      }
    }
  }
}
