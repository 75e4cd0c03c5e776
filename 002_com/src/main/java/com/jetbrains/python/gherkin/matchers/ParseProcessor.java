package com.jetbrains.python.gherkin.matchers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

final class ParseProcessor implements Function<String, String> {
  private static final Pattern PARSE_PATTERN = Pattern.compile("\\{([a-zA-Z0-9_.-]*)(?::([a-zA-Z%]{1,2}))?\\}");
  @NotNull private static final Set<String> SUPPORTED_GROUPS = new HashSet<String>(Arrays.asList("w", "s", "d"));
  @NotNull private static final Map<String, String> TYPE_TO_REGEXP = new HashMap<String, String>();
  static {
    TYPE_TO_REGEXP.put("b", "[10]");
    TYPE_TO_REGEXP.put("o", "[0-9A-Fa-f]");
  }


  @Override
  public String fun(@NotNull String string) {
      // Every '[' is escaped before matching, so it stays literal in the resulting regex.
      final Matcher m = PARSE_PATTERN.matcher(StringUtil.escapeChar(string, '['));
      final StringBuffer patternBuilder = new StringBuffer().append('^');
      while (m.find()) {
        final String argumentName = m.group(1);
        final String argumentType = m.group(2);

        String argumentTypeRegex = ".";
        if (!StringUtil.isEmpty(argumentType)) {
          // The types w, s and d, in either case, become the escape class with the case as given,
          // so W gives \W. The types "b" and "o" use the table, and any other or missing type
          // falls back to '.'.
          if (SUPPORTED_GROUPS.contains(argumentType.toLowerCase(Locale.getDefault()))) {
            // These are two backslash characters at runtime, and appendReplacement reduces them to
            // one.
            argumentTypeRegex = "\\\\" + argumentType;
          } else if (TYPE_TO_REGEXP.containsKey(argumentType)) {
            argumentTypeRegex = TYPE_TO_REGEXP.get(argumentType);
          }
        }

        String regexp = StringUtil.isEmpty(argumentName) ? String.format("(%s+)", argumentTypeRegex) :
                        String.format("(?P<%s>%s+)", argumentName, argumentTypeRegex);
        m.appendReplacement(patternBuilder, regexp);
      }

      m.appendTail(patternBuilder);

      return patternBuilder.append('$').toString();
    }
}
