// Stand-in for the IDE host's BaseJavaScriptDebuggerStarter: prints the URL mappings the JavaScript debugger would get
// (no debugger runs here, so it reports none started).
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.ide.browsers.JavaScriptDebuggerStarter;
import com.intellij.openapi.project.Project;
import java.util.List;

public abstract class BaseJavaScriptDebuggerStarter<RC extends RunConfiguration, U> implements JavaScriptDebuggerStarter<RC, U> {
  protected abstract List<RemoteUrlMappingBean> createMappings(String url, RC runConfiguration, U data, Project project);

  @Override
  @SuppressWarnings("unchecked")
  public boolean start(String url, RC runConfiguration) {
    List<RemoteUrlMappingBean> mappings = createMappings(url, runConfiguration, (U)url, runConfiguration.getProject());
    System.out.println("[JavaScript debugger] " + url + " (not started: no debugger here); mappings:");
    for (RemoteUrlMappingBean mapping : mappings == null ? List.<RemoteUrlMappingBean>of() : mappings) {
      System.out.println("  " + mapping.localFilePath + " -> " + mapping.remoteUrl);
    }
    return false;
  }
}
