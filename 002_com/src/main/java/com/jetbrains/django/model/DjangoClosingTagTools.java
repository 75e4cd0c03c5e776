/*
 * Maps Django template closing tag names to opening names and back by stripping or adding an end
 * or end_ prefix.
 */
package com.jetbrains.django.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoClosingTagTools {
  /**
   * The optional underscore means both endblock and end_block yield block; a bare end does not
   * match because at least one character must follow.
   */
  private static final Pattern END_TAG_PATTERN = Pattern.compile("^end_?(.+)$");

  private DjangoClosingTagTools() {
  }

  @Nullable
  public static String getOpeningByClosing(@NotNull String closingTagName) {
    final Matcher m = END_TAG_PATTERN.matcher(closingTagName);
    // The pattern is anchored at both ends, so find succeeds only when the whole name matches.
    return m.find() ? m.group(1) : null;
  }

  @NotNull
  public static String getOpeningByClosingIfPossible(@NotNull String closingTagName) {
    String tagAfterStrip = getOpeningByClosing(closingTagName);
    return tagAfterStrip != null ? tagAfterStrip : closingTagName;
  }

  @NotNull
  public static String suggestClosingTag(@NotNull String openingTagName) {
    // For if this gives endif; for my_tag it gives end_my_tag, which getOpeningByClosing strips
    // back to my_tag.
    return openingTagName.contains("_") ? String.format("end_%s", openingTagName) : String.format("end%s", openingTagName);
  }

  /**
   * It starts with "end" or "end_".
   *
   * @param tagName the tag to check
   * @return true, if it starts with "end" or "end_", otherwise - false
   */
  public static boolean isStartsWithEndPrefix(@NotNull String tagName) {
    return END_TAG_PATTERN.matcher(tagName).matches();
  }
}
