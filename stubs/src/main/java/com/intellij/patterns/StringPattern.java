// Stand-in for the IDE host's StringPattern: conditions on a string.
package com.intellij.patterns;

import java.util.function.Predicate;
import java.util.regex.Pattern;

public class StringPattern implements ElementPattern<String> {
  private final Predicate<String> myCondition;

  public StringPattern(Predicate<String> condition) {
    myCondition = condition;
  }

  @Override
  public boolean accepts(Object o, com.intellij.util.ProcessingContext context) {
    return o instanceof String && myCondition.test((String)o);
  }

  public StringPattern matches(String regex) {
    Pattern pattern = Pattern.compile(regex);
    return new StringPattern(myCondition.and(s -> pattern.matcher(s).matches()));
  }

  public StringPattern oneOf(String... values) {
    return new StringPattern(myCondition.and(s -> java.util.Arrays.asList(values).contains(s)));
  }

  public StringPattern oneOf(java.util.Collection<String> values) {
    return new StringPattern(myCondition.and(values::contains));
  }

  public StringPattern contains(String part) {
    return new StringPattern(myCondition.and(s -> s.contains(part)));
  }

  public StringPattern endsWith(String suffix) {
    return new StringPattern(myCondition.and(s -> s.endsWith(suffix)));
  }
}
