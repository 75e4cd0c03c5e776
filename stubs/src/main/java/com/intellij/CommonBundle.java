// Stand-in for the IDE host's CommonBundle: a message of a resource bundle by key, formatted with its parameters.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class CommonBundle {
  private CommonBundle() {
  }

  public static String message(ResourceBundle bundle, String key, Object... params) {
    String pattern = bundle.getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
