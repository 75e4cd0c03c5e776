// Stand-in for the IDE host's ActionUpdateThread.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
  EDT, BGT
}
