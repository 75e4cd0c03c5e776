// Stand-in for the IDE host's UsageSearchContext: only what this plug-in calls (where in a file a word is looked for).
package com.intellij.psi.search;

public interface UsageSearchContext {
  short IN_CODE = 0x1;
}
