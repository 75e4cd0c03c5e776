// Stand-in for the IDE host's DynamicBundle: messages of a .properties bundle, looked up by key and formatted.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class DynamicBundle {
  private final String myPathToBundle;

  protected DynamicBundle(String pathToBundle) {
    myPathToBundle = pathToBundle;
  }

  public static java.util.ResourceBundle getBundle(String path, Class<?> requester) {
    return ResourceBundle.getBundle(path, Locale.ROOT, requester.getClassLoader());
  }

  public String getMessage(String key, Object... params) {
    // Always uses the root locale, whereas the IDE's DynamicBundle follows the IDE's language.
    String pattern = ResourceBundle.getBundle(myPathToBundle, Locale.ROOT, getClass().getClassLoader()).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  public Supplier<String> getLazyMessage(String key, Object... params) {
    return () -> getMessage(key, params);
  }
}
