/*
 * Looks up template-language messages in one resource bundle, loading the bundle lazily and
 * holding it through a soft reference. If memory pressure clears that reference, the next call
 * loads the bundle again.
 */
package com.jetbrains.python.templateLanguages;

import com.intellij.CommonBundle;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class PyTemplatesBundle {
  private static Reference<ResourceBundle> ourBundle;
  @NonNls private static final String BUNDLE = "com.jetbrains.python.templateLanguages.PyTemplatesBundle";

  /**
   * CommonBundle formats the given parameters into the text stored under the key.
   */
  public static String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object... params) {
    return CommonBundle.message(getBundle(), key, params);
  }

  private PyTemplatesBundle() {}

  private static ResourceBundle getBundle() {
    ResourceBundle bundle = null;
    // get() yields null once the soft reference has been cleared, which leads to a reload below.
    if (ourBundle != null) bundle = ourBundle.get();
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      ourBundle = new SoftReference<ResourceBundle>(bundle);
    }
    return bundle;
  }
}
