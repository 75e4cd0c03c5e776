// Stand-in for the IDE host's ProcessOutputTypes: keys of the output streams.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  public static final Key<?> STDOUT = Key.create("stdout");
  public static final Key<?> STDERR = Key.create("stderr");
  public static final Key<?> SYSTEM = Key.create("system");

  private ProcessOutputTypes() {
  }
}
