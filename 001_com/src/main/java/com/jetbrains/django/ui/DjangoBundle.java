/*
 * Looks up the Django support's localized messages through one shared DynamicBundle instance.
 * Callers format a message right away or get a supplier that formats it later.
 */
package com.jetbrains.django.ui;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

import java.util.function.Supplier;

/**
 * The Django support's messages (messages/DjangoBundle.properties).
 */
public final class DjangoBundle extends DynamicBundle {
  @NonNls
  private static final String BUNDLE = "messages.DjangoBundle";
  private static final DjangoBundle INSTANCE = new DjangoBundle();

  private DjangoBundle() {
    super(BUNDLE);
  }

  /**
   * The PropertyKey annotation ties the key to this bundle, so the IDE can check that the key
   * exists.
   */
  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * The supplier looks the message up only when it is called, not when this method runs.
   */
  public static @NotNull Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
