// Stand-in for the IDE host's IdeBundle: the platform messages this plug-in asks for.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;

public final class IdeBundle {
  private static final Map<String, String> MESSAGES = Map.of(
    "vagrant.vm.1.choice.0.0.1.at.2.3", "Vagrant VM {1,choice,0#{0} |1#}at {2} ({3})");

  private IdeBundle() {
  }

  public static String message(String key, Object... params) {
    return MessageFormat.format(MESSAGES.getOrDefault(key, key), params);
  }
}
