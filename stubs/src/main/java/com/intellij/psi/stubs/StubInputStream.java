// Stand-in for the IDE host's StubInputStream: only what this plug-in calls.
package com.intellij.psi.stubs;

public class StubInputStream {
  public com.intellij.util.io.StringRef readName() {
    // Always null; the platform reads the stored name.
    return null;
  }
}
