/*
 * Lists the two step-pattern styles, regular expressions and parse-style braces, along with what
 * each one needs. That is an optional processor that turns a pattern into a regex, the characters
 * to escape when writing a new step, and the text inserted for an unnamed or a named argument.
 */
package com.jetbrains.python.gherkin.matchers;

import com.intellij.util.Function;

import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PyBDDMatcher {
    // the pattern is for escaping chars in a new gherkin step definition
    RE( null, Pattern.compile("[\\^$*+?.(){}\\[\\]]"), "(.+)", "(?P<%s>.+)"),
    /**
     * RE has no processor, while PARSE patterns go through ParseProcessor. Each named placeholder
     * holds one %s slot for the argument name.
     */
    PARSE(new ParseProcessor(), Pattern.compile("[{}]"), "{}", "{%s}");

    @Nullable private final Function<String, String> myPatternProcessor;
    @NotNull private final Pattern myEscapePatternForNewStep;
    @NotNull private final String myUnnamedArgumentPlaceholder;
    @NotNull private final String myNamedArgumentPlaceholder;

    PyBDDMatcher(@Nullable Function<String, String> patternProcessor, @NotNull Pattern escapePatternForNewStep,
                 @NotNull String unnamedArgumentPlaceholder, @NotNull String namedArgumentPlaceholder) {
      myPatternProcessor = patternProcessor;
      myEscapePatternForNewStep = escapePatternForNewStep;
      myUnnamedArgumentPlaceholder = unnamedArgumentPlaceholder;
      myNamedArgumentPlaceholder = namedArgumentPlaceholder;
    }

  @Nullable
  public Function<String, String> getPatternProcessor() {
    return myPatternProcessor;
  }

  @NotNull
  public Pattern getEscapePatternForNewStep() {
    return myEscapePatternForNewStep;
  }

  @NotNull
  public String getUnnamedArgumentPlaceholder() {
    return myUnnamedArgumentPlaceholder;
  }

  @NotNull
  public String getNamedArgumentPlaceholder() {
    return myNamedArgumentPlaceholder;
  }

  @Nullable
    public static PyBDDMatcher getByNameOrNull(@NotNull String name) {
      try {
        return valueOf(name.toUpperCase(Locale.getDefault()));
      } catch (IllegalArgumentException ignored) {
        return null;
      }
    }
  
}
