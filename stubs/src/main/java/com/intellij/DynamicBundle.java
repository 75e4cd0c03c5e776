// Stand-in for the IDE host's DynamicBundle: messages from a .properties bundle found on the class path.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class DynamicBundle {
  private final String myPath;

  public DynamicBundle(String path) {
    myPath = path;
  }

  public String getMessage(String key, Object... params) {
    String text = ResourceBundle.getBundle(myPath, java.util.Locale.ROOT, getClass().getClassLoader()).getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }

  public Supplier<String> getLazyMessage(String key, Object... params) {
    return () -> getMessage(key, params);
  }
}
