/*
 * Builds the local-path-to-URL mappings that the JavaScript debugger needs when a Python run
 * configuration serves a Django site. The Django project root folder maps to the debug URL, and
 * the media root maps to the configured media URL. Each mapping is added only when its pieces are
 * present, so the list may be empty.
 */
package com.intellij.javascript.debugger.django;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.javascript.debugger.execution.BaseJavaScriptDebuggerStarter;
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoServerJavaScriptDebuggerStarter extends BaseJavaScriptDebuggerStarter<AbstractPythonRunConfiguration, Object> {
  @Override
  public boolean isApplicable(@NotNull RunConfiguration runConfiguration) {
    // Applicability is decided by type alone, so any Python run configuration qualifies, with or
    // without a Django facet.
    return runConfiguration instanceof AbstractPythonRunConfiguration;
  }

  @Nullable
  @Override
  protected List<RemoteUrlMappingBean> createMappings(@NotNull String url,
                                                      @NotNull AbstractPythonRunConfiguration runConfiguration,
                                                      @NotNull Object data,
                                                      @NotNull Project project) {
    // The list is returned in every case, empty when the configuration has no module.
    List<RemoteUrlMappingBean> mappings = new SmartList<>();
    Module module = runConfiguration.getModule();
    if (module != null) {
      DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
      if (djangoFacet != null) {
        // The cast needs the facet's configuration to be a DjangoFacetConfiguration; without a
        // project root folder, the root mapping is skipped.
        VirtualFile projectRootFolderFile = ((DjangoFacetConfiguration)djangoFacet.getConfiguration()).getProjectRootFolderFile();
        if (projectRootFolderFile != null) {
          mappings.add(new RemoteUrlMappingBean(projectRootFolderFile.getPath(), url));
        }
      }

      // The media mapping is independent of the facet check and needs both a media root and a
      // non-empty media URL.
      VirtualFile mediaRoot = DjangoTemplateManager.getInstance(module).getMediaRoot();
      String mediaUrl = DjangoTemplateManager.getInstance(module).getMediaUrl();
      if (mediaRoot != null && !StringUtil.isEmpty(mediaUrl)) {
        mappings.add(new RemoteUrlMappingBean(mediaRoot.getPath(), mediaUrl));
      }
    }
    return mappings;
  }
}
