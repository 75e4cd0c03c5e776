// Stand-in for the IDE host's DynamicBundle: messages read from the plug-in's .properties.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class DynamicBundle {
  private final String myPath;

  protected DynamicBundle(String pathToBundle) {
    myPath = pathToBundle;
  }

  public String getMessage(String key, Object... params) {
    String text = ResourceBundle.getBundle(myPath, java.util.Locale.ROOT, getClass().getClassLoader()).getString(key);
    return params.length == 0 ? text : MessageFormat.format(text, params);
  }
}
