// Stand-in for the IDE host's UsageViewBundle: only what this plug-in calls.
package com.intellij.usageView;

public class UsageViewBundle {
  public static String getReferencesString(int usagesCount, int filesCount) {
    return " (" + usagesCount + (usagesCount == 1 ? " reference" : " references") + " in " + filesCount
           + (filesCount == 1 ? " file)" : " files)");
  }
}
