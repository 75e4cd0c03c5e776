// Stand-in for the IDE host's AutoCompletionPolicy: whether a lone item is inserted without showing the list.
package com.intellij.codeInsight.lookup;

/**
 * The host also has NEVER_AUTOCOMPLETE and SETTINGS_DEPENDENT.
 */
public enum AutoCompletionPolicy {
  ALWAYS_AUTOCOMPLETE
}
