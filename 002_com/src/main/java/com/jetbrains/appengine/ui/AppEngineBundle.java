/*
 * Looks up message keys in the App Engine Messages resource bundle and formats them with the given
 * parameters through CommonBundle. The bundle is held only through a soft reference, so the
 * collector may drop it when memory runs short and it is loaded again on the next lookup.
 */
package com.jetbrains.appengine.ui;

import com.intellij.CommonBundle;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class AppEngineBundle {
  private static Reference<ResourceBundle> ourBundle;
  private static final String BUNDLE = "com.jetbrains.appengine.ui.Messages";

  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return CommonBundle.message(getBundle(), key, params);
  }

  private AppEngineBundle() {
  }

  private static ResourceBundle getBundle() {
    ResourceBundle bundle = null;
    // dereference gives null once the bundle has been collected, and that falls through to
    // reloading below.
    if (ourBundle != null) bundle = SoftReference.dereference(ourBundle);
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      ourBundle = new SoftReference<ResourceBundle>(bundle);
    }
    return bundle;
  }
}
