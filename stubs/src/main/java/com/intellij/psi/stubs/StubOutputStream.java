// Stand-in for the IDE host's StubOutputStream: only what this plug-in calls.
package com.intellij.psi.stubs;

public class StubOutputStream {
  /**
   * Writes nothing; the platform stores the name.
   */
  public void writeName(String name) {
  }
}
