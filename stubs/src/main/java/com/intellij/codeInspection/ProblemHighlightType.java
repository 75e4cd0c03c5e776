// Stand-in for the IDE host's ProblemHighlightType: only what this plug-in calls.
package com.intellij.codeInspection;

/**
 * Far fewer constants than the IDE's enum.
 */
public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING,
  ERROR
}
