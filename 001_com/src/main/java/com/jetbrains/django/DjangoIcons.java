/*
 * Holds the Django icons as constants, loaded once when the class initializes, each through the
 * private loader.
 */
package com.jetbrains.django;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The Django support's icons (run configurations, completion, structure view).
 */
public final class DjangoIcons {
  public static final @NotNull Icon Django = load("icons/com/jetbrains/django/django.svg");
  public static final @NotNull Icon DjangoTests = load("icons/com/jetbrains/django/djangoTests.svg");
  public static final @NotNull Icon DjangoStructureComponentView = load("icons/com/jetbrains/django/djangoStructureComponentView.svg");

  private DjangoIcons() {
  }

  private static @NotNull Icon load(@NotNull String path) {
    // This class's class loader is used, so each path resolves among the resources packaged with
    // it.
    return IconManager.getInstance().loadRasterizedIcon(path, DjangoIcons.class.getClassLoader(), 0, 0);
  }
}
