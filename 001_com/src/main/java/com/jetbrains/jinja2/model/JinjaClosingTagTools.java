/*
 * Converts between block tag names and their closing tags, where a closing name is "end", an
 * optional underscore, then at least one more character.
 */
package com.jetbrains.jinja2.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utilities for block closing tags
 */
public final class JinjaClosingTagTools {
  private static final Pattern END_TAG_PATTERN = Pattern.compile("^end_?(.+)$");

  private JinjaClosingTagTools() {}

  @Nullable
  public static String getOpeningByClosing(@NotNull String closingTagName) {
    Matcher matcher = END_TAG_PATTERN.matcher(closingTagName);
    // The ^ and $ anchors make find act as a full match: "endfor" gives "for", "end_my_block"
    // gives "my_block", and a bare "end" gives null.
    if(matcher.find()) return matcher.group(1);
    else return null;
  }
  
  @NotNull
  public static String getOpeningByClosingIfPossible(@NotNull String closingTagName) {
    String result = getOpeningByClosing(closingTagName);
    if(result == null) result = closingTagName;
    return result;
  }
  
  @NotNull
  public static String suggestClosingTag(@NotNull String openingTagName) {
    // Underscored names get "end_", so a result such as "end_my_block" maps back to the same
    // opening name.
    if(openingTagName.contains("_")) return String.format("end_%s", openingTagName);
    return String.format("end%s", openingTagName);
  }

  public static boolean isStartsWithEndPrefix(@NotNull String tagName) {
    return  END_TAG_PATTERN.matcher(tagName).matches();
  }

}
