// Stand-in for the IDE host's SdkConfigurationUtil: unique SDK names and registering an SDK.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import java.util.Collection;

public final class SdkConfigurationUtil {
  private SdkConfigurationUtil() {
  }

  public static String createUniqueSdkName(String suggestedName, Collection<? extends Sdk> sdks) {
    String name = suggestedName;
    for (int i = 1; ; i++) {
      String candidate = name;
      if (sdks.stream().noneMatch(s -> candidate.equals(s.getName()))) return name;
      name = suggestedName + " (" + i + ")";
    }
  }

  public static void addSdk(Sdk sdk) {
    ProjectJdkTable.getInstance().addJdk(sdk);
  }
}
