/*
 * Collects the fixed name strings used when handling Mako templates; the private constructor
 * leaves it as a holder of constants only.
 */
package com.jetbrains.mako;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class MakoNames {

  private MakoNames () {
  }

  @NonNls
  public static final String TEMPLATE_CLASS = "Template";

  @NonNls
  public static final String FILENAME = "filename";

  @NonNls
  public static final String SELF = "self";

  @NonNls
  public static final String LOCAL = "local";

  /**
   * Names of Mako's built-in tags, as in "<%def"; the set is immutable, so it cannot be extended
   * at runtime.
   */
  public static final Set<String> PREDEFINED_TAGS = ImmutableSet.of("page", "include", "def",
          "block", "namespace", "inherit", "call", "doc", "text");
}
