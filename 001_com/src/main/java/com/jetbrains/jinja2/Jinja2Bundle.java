/*
 * Resolves localized plugin texts from the messages.Jinja2Bundle resource bundle through one
 * shared instance, either at once with message or deferred with messagePointer.
 */
package com.jetbrains.jinja2;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class Jinja2Bundle extends DynamicBundle {
  @NonNls
  private static final String BUNDLE = "messages.Jinja2Bundle";
  /**
   * Created eagerly when the class loads; the private constructor keeps this the only instance, so
   * both static methods read the same bundle.
   */
  private static final Jinja2Bundle INSTANCE = new Jinja2Bundle();

  private Jinja2Bundle() {
    super(BUNDLE);
  }

  public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
