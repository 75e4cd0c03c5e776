// Stand-in for the IDE host's Database plug-in DataSourceDetector: finds data sources a project declares (registered
// as com.intellij.database.dataSourceDetector); the builder collects them by name and JDBC URL.
package com.intellij.database.autoconfig;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DataSourceDetector {
  public abstract void collectDataSources(Project project, Builder builder);

  public abstract void collectDataSources(Module module, Builder builder, boolean onTheFly);

  public boolean isRelevantFile(PsiFile file) {
    return false;
  }

  /** The data sources found: name to JDBC URL. */
  public static class Builder {
    private final Map<String, String> myDataSources = new LinkedHashMap<>();

    public Builder withDataSource(String name, String url) {
      myDataSources.put(name, url);
      return this;
    }

    public Map<String, String> getDataSources() {
      return myDataSources;
    }
  }
}
