/*
 * Holds the Jinja2 icon, loaded once at class initialization from icons/jinja2.svg through
 * IconManager, using this plugin's own class loader.
 */
package com.jetbrains.jinja2;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class Jinja2Icons {

  public static final @NotNull Icon Jinja2 = load("icons/jinja2.svg", -53066688, 0);

  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, Jinja2Icons.class.getClassLoader(), cacheKey, flags);
  }

}
