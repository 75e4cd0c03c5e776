/*
 * A panel hosting a PyPathMappingTree that converts between PathMappingSettings and the tree's map
 * from local VirtualFile to remote path string. setMappingSettings resolves each local root to a
 * file and loads the tree. getMappingSettings reads the tree's current values into a new settings
 * object, one mapping per non-empty remote path.
 */
package com.jetbrains.python.debugger.remote.ui;

import com.google.common.collect.Maps;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.django.util.VirtualFileUtil;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRemoteMappingSettingsPanel extends JPanel {
  private final PyPathMappingTree myPathMappingTree;

  public PyRemoteMappingSettingsPanel(@NotNull final Project project) {
    super();
    setLayout(new BorderLayout());
    myPathMappingTree = new PyPathMappingTree(project);
    add(ScrollPaneFactory.createScrollPane(myPathMappingTree), BorderLayout.CENTER);
  }

  public void reset(final Map<VirtualFile, String> sourcesToDeploymentPaths) {
    myPathMappingTree.reset(sourcesToDeploymentPaths);
  }

  private Map<VirtualFile, String> getMappings() {
    return myPathMappingTree.getValues();
  }

  public void setMappingSettings(final PathMappingSettings settings) {
    reset(convertToMap(settings));
  }

  public PathMappingSettings getMappingSettings() {
    final PathMappingSettings mappingSettings = new PathMappingSettings();
    for (Map.Entry<VirtualFile, String> mapping : getMappings().entrySet()) {
      final String remote = mapping.getValue();
      // Rows with an empty remote path are dropped, so clearing a cell removes that mapping. For
      // example, values {/a → "/srv/a", /b → ""} yield one mapping.
      if (remote.length() > 0) {
        final String local = mapping.getKey().getPath();
        mappingSettings.add(new PathMappingSettings.PathMapping(local, remote));
      }
    }
    return mappingSettings;
  }

  private static Map<VirtualFile, String> convertToMap(@Nullable final PathMappingSettings settings) {
    final Map<VirtualFile, String> mappings = Maps.newHashMap();
    // A null settings object yields an empty map and therefore an empty tree.
    if (settings != null) {
      for (final PathMappingSettings.PathMapping mapping : settings.getPathMappings()) {
        final VirtualFile localFile = VirtualFileUtil.findFile(mapping.getLocalRoot());
        // A mapping whose local root does not resolve to a file is skipped. It is then missing
        // from the tree and from anything getMappingSettings later returns.
        if (localFile != null) {
          mappings.put(localFile, mapping.getRemoteRoot());
        }
      }
    }
    return mappings;
  }
}
