/*
 * Looks up the BDD support's user-visible messages in the resource bundle messages.PyBDDBundle
 * through one shared instance.
 */
package com.jetbrains.python.gherkin;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The BDD (behave, lettuce) support's messages (messages/PyBDDBundle.properties).
 */
public final class PyBDDBundle extends DynamicBundle {
  @NonNls
  private static final String BUNDLE = "messages.PyBDDBundle";
  private static final PyBDDBundle INSTANCE = new PyBDDBundle();

  private PyBDDBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
