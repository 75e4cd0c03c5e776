// Stand-in for the IDE host's LocalQuickFix: only what this plug-in calls.
package com.intellij.codeInspection;

public interface LocalQuickFix {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];
}
