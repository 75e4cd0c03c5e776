/*
 * Builds file-reference contexts from the static_dir handlers in app.yaml. For a module with an
 * AppEngine facet, it reads app.yaml from the facet's project root. Each handler item that has
 * both url and static_dir becomes a synthetic item named by the url and backed by the real
 * directory under the project base directory. getContexts for a file and getRoots for a module
 * both use the same builder.
 */
package com.jetbrains.appengine.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.SyntheticFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.search.PsiElementProcessor;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.util.AppEngineUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public class AppEngineStaticFileReferenceHelper extends FileReferenceHelper {
  @Override
  @NotNull
  public Collection<PsiFileSystemItem> getContexts(Project project, @NotNull VirtualFile file) {
    // Files that belong to no module get no contexts.
    Module m = ModuleUtilCore.findModuleForFile(file, project);
    if (m == null) {
      return Collections.emptyList();
    }

    return getContexts(project, m);
  }

  private static List<PsiFileSystemItem> getContexts(Project project, Module module) {
    AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config == null) {
      return Collections.emptyList();
    }

    // If app.yaml cannot be found from the facet's project root, no contexts are produced.
    YAMLFile app = AppEngineUtil.getAppYaml(project, config.getProjectRoot());
    if (app == null) {
      return Collections.emptyList();
    }

    final List<PsiFileSystemItem> contexts = new ArrayList<PsiFileSystemItem>();
    // Every YAML document in the file is scanned, and the contexts from all documents are
    // collected in one list.
    for (YAMLDocument document : app.getDocuments()) {
      // A document with no handlers key, or whose handlers value is not a sequence, adds nothing.
      YAMLKeyValue topKeyValue = YAMLUtil.findKeyInProbablyMapping(document.getTopLevelValue(), "handlers");
      if (topKeyValue == null) {
        continue;
      }
      YAMLValue compoundValue = topKeyValue.getValue();
      if (!(compoundValue instanceof YAMLSequence)) {
        continue;
      }

      //noinspection ConstantConditions
      for (YAMLSequenceItem sequenceItem : ((YAMLSequence)compoundValue).getItems()) {
        // Both values are reset for each item; if a key repeats within one item, the last value is
        // kept.
        String url = null, staticDir = null;
        Iterable<YAMLKeyValue> keysValues = sequenceItem.getKeysValues();
        for (YAMLKeyValue keyValue : keysValues) {
          String keyText = keyValue.getKeyText();
          String valueText = keyValue.getValueText();
          if ("url".equals(keyText)) {
            url = valueText;
          }
          else if ("static_dir".equals(keyText)) {
            staticDir = valueText;
          }
        }

        // TODO: If other handlers are used, process them as well.
        if (url == null || staticDir == null) {
          continue;
        }

        // A single leading slash is removed, so url "/static" becomes "static" and static_dir
        // "/assets/css" becomes "assets/css", which is then resolved relative to the project base
        // directory.
        url = StringUtil.trimStart(url, "/");
        staticDir = StringUtil.trimStart(staticDir, "/");
        //noinspection ConstantConditions
        VirtualFile root = project.getBaseDir().findFileByRelativePath(staticDir);
        // Paths that do not exist, or that name a plain file, are skipped.
        if (root != null && root.isDirectory()) {
          PsiDirectory directory = PsiManager.getInstance(project).findDirectory(root);
          contexts.add(new AppEngineStaticDirectory(project, directory, url));
        }
      }
    }

    return contexts;
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> getRoots(@NotNull Module module) {
    // Roots and contexts are the same list of static directories.
    return getContexts(module.getProject(), module);
  }

  @Override
  public boolean isMine(Project project, @NotNull VirtualFile file) {
    // Any file in project content is accepted here; whether a facet and app.yaml exist is decided
    // later in getContexts.
    return ProjectRootManager.getInstance(project).getFileIndex().isInContent(file);
  }

  /**
   * A synthetic directory whose name is the handler url, while its virtual file and children come
   * from the real static directory.
   */
  private static class AppEngineStaticDirectory extends SyntheticFileSystemItem {
    private final PsiDirectory myStaticRoot;
    private final String myUrl;

    public AppEngineStaticDirectory(Project project, PsiDirectory staticRoot, String url) {
      super(project);
      myStaticRoot = staticRoot;
      myUrl = url;
    }

    @NotNull
    @Override
    public String getName() {
      return myUrl;
    }

    @Override
    @Nullable
    public PsiFileSystemItem getParent() {
      // With no parent, the url name is the top of any path resolved through this item.
      return null;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return myStaticRoot.getVirtualFile();
    }

    @Override
    public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
      return myStaticRoot.processChildren(processor);
    }
  }
}
