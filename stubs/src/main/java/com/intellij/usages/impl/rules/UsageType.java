// Stand-in for the IDE host's UsageType: only what this plug-in calls.
package com.intellij.usages.impl.rules;

public final class UsageType {
  public static final UsageType CLASS_IMPORT = new UsageType("Usage in import");

  private final String myName;

  public UsageType(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
