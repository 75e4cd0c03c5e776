// Stand-in for the IDE host's TargetPlatform: the operating system family of a target.
package com.intellij.execution.target;

public enum TargetPlatform {
  LINUX, WINDOWS
}
