/*
 * Parses the help text printed by a manage script into the set of command names listed after its
 * "Available subcommands:" header.
 */
package com.jetbrains.django.util;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ManagePyUtil {
  private ManagePyUtil() {
  }

  public static Set<String> extractAvailableCommands(final String text) {
    final Set<String> commands = new HashSet<>();
    Matcher asMatcher = Pattern.compile("Available subcommands:\r?\n?").matcher(text);
    // Without the header the result is an empty set.
    if (asMatcher.find()) {
      int ind = asMatcher.end();
      final Matcher matcher = Pattern.compile("[ ]{2}(\\w+)\r?\n?").matcher(text);
      // Each search restarts from the end of the previous name, so every later two-space-indented
      // word is collected. For example, "  migrate\n  runserver" gives {migrate, runserver}.
      while (matcher.find(ind)) {
        commands.add(matcher.group(1));
        ind = matcher.end(1);
      }
    }

    return commands;
  }
}
