// Stand-in for the IDE host's Spacing: the spaces and line breaks between two blocks (not applied by the stand-in).
package com.intellij.formatting;

public abstract class Spacing {
  /**
   * All arguments are ignored here, unlike the IDE's spacing, which the formatter enforces.
   */
  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks,
                                      int keepBlankLines) {
    return new Spacing() { };
  }
}
