// Stand-in for the IDE host's ExportToHTMLSettings: the project's "Export to HTML" output folder and choice.
package com.intellij.codeEditor.printing;

import com.intellij.openapi.project.Project;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExportToHTMLSettings {
  private static final Map<Project, ExportToHTMLSettings> INSTANCES = new ConcurrentHashMap<>();
  public String OUTPUT_DIRECTORY;
  public boolean OPEN_IN_BROWSER;

  public static ExportToHTMLSettings getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new ExportToHTMLSettings());
  }
}
