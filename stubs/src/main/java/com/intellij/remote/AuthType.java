// Stand-in for the IDE host's AuthType: how an SSH connection authenticates.
package com.intellij.remote;

public enum AuthType {
  PASSWORD, KEY_PAIR, OPEN_SSH
}
