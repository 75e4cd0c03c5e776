// Stand-in for the IDE host's ContainerUtil: only what this plug-in calls.
package com.intellij.util.containers;

import java.util.Collections;
import java.util.List;

public final class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }
}
