// Stand-in for the IDE host's Database plug-in DbUtil: no data sources are configured here.
package com.intellij.database.util;

import com.intellij.openapi.project.Project;
import java.util.Set;

public final class DbUtil {
  private DbUtil() {
  }

  public static Set<String> getExistingDataSourceNames(Project project) {
    // Always empty here, unlike the IDE's list of configured names.
    return Set.of();
  }
}
