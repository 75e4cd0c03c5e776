/*
 * Provides Django template commenting: line comments wrap text in {# and #}, and block comments
 * use a comment/endcomment tag pair. Two regular expressions drive uncommenting: one finds the
 * whole span from the first comment opener to the last endcomment, and the other finds each
 * opener/closer pair whose ranges are then deleted, leaving the content between them.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.generation.CommenterWithLineSuffix;
import com.intellij.lang.CustomUncommenter;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateCommenter implements CustomUncommenter, CommenterWithLineSuffix {

  /**
   * Greedy .* between groups makes the span run to the last endcomment in the text. The opener
   * needs a space after "comment", so "{% comment %}" matches but "{%comment%}" does not.
   */
  private static final Pattern COMMENT_RANGE_REGEX = Pattern.compile("(\\{% *comment .*?(?<!%})%}.*\\{% *endcomment *%})", Pattern.DOTALL);
  /**
   * Lazy .*? pairs each opener with its nearest endcomment. Group 1 also takes one optional line
   * break after the opener, so removing it does not leave an empty line.
   */
  private static final Pattern COMMENTS_REGEX = Pattern.compile("(\\{% *comment .*?(?<!%})%}\\r?\\n?).*?(\\{% *endcomment *%})", Pattern.DOTALL);

  @Override
  public String getLineCommentPrefix() {
    return "{#";
  }

  @NotNull
  @Override
  public String getLineCommentSuffix() {
    return "#}";
  }

  @Override
  public @Nullable String getCommentedBlockCommentPrefix() {
    // Both commented-block methods return null, so no escaped form of a nested block comment is
    // supplied.
    return null;
  }

  @Override
  public @Nullable String getCommentedBlockCommentSuffix() {
    return null;
  }

  @Override
  public String getBlockCommentPrefix() {
    return "{% comment %}";
  }

  @Override
  public String getBlockCommentSuffix() {
    return "{% endcomment %}";
  }

  @Override
  public @Nullable TextRange findMaximumCommentedRange(@NotNull CharSequence text) {
    Matcher matcher = COMMENT_RANGE_REGEX.matcher(text);
    // Without a match there is nothing to uncomment, and null is returned.
    if (!matcher.find()) return null;
    return new TextRange(matcher.start(1), matcher.end(1));
  }

  @Override
  public @NotNull List<Couple<TextRange>> getCommentRangesToDelete(@NotNull CharSequence text) {
    List<Couple<TextRange>> result = new ArrayList<>();
    Matcher matcher = COMMENTS_REGEX.matcher(text);
    // Each find() yields one pair of ranges: the opener with its trailing line break, then the
    // endcomment tag. Two separate blocks in the text give two pairs.
    while (matcher.find()) {
      result.add(Couple.of(new TextRange(matcher.start(1), matcher.end(1)), new TextRange(matcher.start(2), matcher.end(2))));
    }
    return result;
  }
}
