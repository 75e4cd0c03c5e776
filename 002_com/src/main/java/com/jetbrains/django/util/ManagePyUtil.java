/*
 * Reads command names from help text, taking each two-space-indented word after the "Available
 * subcommands:" header.
 */
package com.jetbrains.django.util;

import com.intellij.util.containers.ContainerUtil;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManagePyUtil {

  private ManagePyUtil() {

  }

  /**
   * Without the header the set is empty; "  migrate\n" after it adds migrate, and a word anywhere
   * after two spaces matches, not only at line start.
   */
  public static Set<String> extractAvailableCommands(String s) {
    Set<String> set = ContainerUtil.newHashSet();
    Matcher asMatcher = Pattern.compile("Available subcommands:\r?\n?").matcher(s);
    if(asMatcher.find()) {
      int ind = asMatcher.end();
      Matcher matcher = Pattern.compile("[ ]{2}(\\w+)\r?\n?").matcher(s);

      while (matcher.find(ind)) {
        set.add(matcher.group(1));
        ind = matcher.end(1);
      }
    }
    return set;
  }

}
