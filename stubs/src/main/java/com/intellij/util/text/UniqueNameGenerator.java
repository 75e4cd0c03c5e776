// Stand-in for the IDE host's UniqueNameGenerator: prefix+name+suffix, or with " (2)", " (3)" ... until accepted.
package com.intellij.util.text;

import java.util.function.Predicate;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  public static String generateUniqueName(String defaultName, String prefix, String suffix, String beforeNumber, String afterNumber,
                                          Predicate<String> validator) {
    String candidate = prefix + defaultName + suffix;
    for (int i = 2; !validator.test(candidate); i++) {
      candidate = prefix + defaultName + beforeNumber + i + afterNumber + suffix;
    }
    return candidate;
  }

  /** The name, or the name with a number, that is not among the existing ones. */
  public static String generateUniqueName(String defaultName, java.util.Collection<String> existingNames) {
    return generateUniqueName(defaultName, "", "", "", "", name -> !existingNames.contains(name));
  }
}
