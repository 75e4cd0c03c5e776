// Stand-in for the IDE host's FacetBasedFrameworkDetector (extension point com.intellij.framework.detector): offers a
// facet to modules holding files its pattern accepts. Real here: detect() hands the files the pattern accepts to the
// detector's configuration.
package com.intellij.framework.detection;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.FileContentImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FacetBasedFrameworkDetector<F extends Facet, C extends FacetConfiguration> {
  public static final ExtensionPointName<FacetBasedFrameworkDetector<?, ?>> EP_NAME =
    ExtensionPointName.create("com.intellij.framework.detector");
  private final String myDetectorId;

  protected FacetBasedFrameworkDetector(String detectorId) {
    myDetectorId = detectorId;
  }

  public String getDetectorId() {
    return myDetectorId;
  }

  public abstract FacetType<F, C> getFacetType();

  public abstract FileType getFileType();

  public abstract ElementPattern<FileContent> createSuitableFilePattern();

  protected C createConfiguration(Collection<VirtualFile> files) {
    return getFacetType().createDefaultConfiguration();
  }

  /** The configuration of the facet offered for the files the pattern accepts (null when it accepts none). */
  public C detect(Project project, Collection<VirtualFile> newFiles) {
    ElementPattern<FileContent> pattern = createSuitableFilePattern();
    List<VirtualFile> suitable = new ArrayList<>();
    for (VirtualFile file : newFiles) {
      if (pattern.accepts(FileContentImpl.createByFile(file, project))) suitable.add(file);
    }
    return suitable.isEmpty() ? null : createConfiguration(suitable);
  }
}
