/*
 * Detects App Engine Python projects by looking for YAML files named app.yaml. For detected files
 * it builds a configuration rooted at the directory that holds the first app.yaml, with the
 * default SDK folder when one is set, and ties the result to the App Engine facet type.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.FacetType;
import com.intellij.framework.detection.FacetBasedFrameworkDetector;
import com.intellij.framework.detection.FileContentPattern;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileContent;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLFileType;

public class AppEngineFrameworkDetector extends FacetBasedFrameworkDetector<AppEngineFacet, AppEngineFacetConfiguration> {
  public AppEngineFrameworkDetector() {
    super("appengine-python");
  }

  @NotNull
  @Override
  public FacetType<AppEngineFacet, AppEngineFacetConfiguration> getFacetType() {
    return AppEngineFacetType.getInstance();
  }

  @NotNull
  @Override
  public FileType getFileType() {
    return YAMLFileType.YML;
  }

  @NotNull
  @Override
  public ElementPattern<FileContent> createSuitableFilePattern() {
    return FileContentPattern.fileContent().withName("app.yaml");
  }

  @Override
  protected AppEngineFacetConfiguration createConfiguration(Collection<VirtualFile> files) {
    // Only the first matched file counts; the collection is assumed non-empty, and its parent
    // directory becomes the project root.
    final VirtualFile appYaml = ContainerUtil.getFirstItem(files);
    return AppEngineFacetConfiguration.fromProjectDirectory(appYaml.getParent());
  }
}
