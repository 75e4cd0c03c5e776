package com.jetbrains.django.testRunner;

import com.intellij.execution.Location;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.testing.PyTestsLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Converts `django_testid` URLs to locations
 * url is `django_testid://test.id...` where test.id is python module or python package (`.` stands for folder).
 * It could be file or module. Module may contain several classes where each class have test methods.
 * To run whole class or test pass `test.id1.test.id2.classname.methodname`.
 *
 * @see DjangoDotToElementConverter
 */
public class DjangoTestTestIdUrlProvider implements SMTestLocator, DumbAware {

  private static final String PROTOCOL_ID = "django_testid";

  /**
   * Singleton instance.
   */
  public static final DjangoTestTestIdUrlProvider INSTANCE = new DjangoTestTestIdUrlProvider();
  private static final Logger LOG = Logger.getInstance(DjangoTestTestIdUrlProvider.class);

  @NotNull
  @Override
  public List<Location> getLocation(@NotNull String protocol,
                                    @NotNull String path,
                                    @NotNull Project project,
                                    @NotNull GlobalSearchScope scope) {
    LOG.debug(String.format("Starting %s, %s", protocol, path));
    // Other protocols are delegated to PyTestsLocator. Its non-empty result is returned instead of
    // rejecting the protocol.
    if (!PROTOCOL_ID.equals(protocol)) {
      final List<Location<? extends PsiElement>> locations = PyTestsLocator.INSTANCE.getLocation(protocol, path, project, scope);

      if (!locations.isEmpty()) {
        // Copied because List<Location<? extends PsiElement>> cannot be returned as
        // List<Location>.
        return new ArrayList<Location>(locations);
      }

      LOG.debug(String.format("Class supports protocol %s, but provided protocol is %s", PROTOCOL_ID, protocol));
      return Collections.emptyList();
    }

    // Each missing piece (Django module, facet, project root) ends the lookup with an empty list
    // rather than an error.
    final Module module = DjangoUtil.getDjangoModule(project);
    if (module == null) {
      LOG.debug("No module with Django on project");
      return Collections.emptyList();
    }

    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      LOG.debug("No django facet");
      return Collections.emptyList();
    }

    final VirtualFile projectRoot = facet.getConfiguration().getProjectRootFolderFile();
    if (projectRoot == null) {
      LOG.debug("Facet does not provide project root");
      return Collections.emptyList();
    }
    //TODO: Do we really going to check both?
    final List<String> parts = StringUtil.split(path, ".");
    if (parts.isEmpty()) {
      LOG.debug(String.format("No locations found in %s", path));
      return Collections.emptyList();
    }


    final ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
    // 1st find in Django's root, then try source roots and content roots.
    // Return on the first root that gives any location.
    for (final VirtualFile sourceRoot : ArrayUtil
      .mergeArrays(new VirtualFile[]{projectRoot}, ArrayUtil.mergeArrays(rootManager.getSourceRoots(true), rootManager.getContentRoots()))) {
      LOG.debug(String.format("Checking root %s", sourceRoot));
      // The same parts list is passed each time; the converter copies it, so every root starts
      // from the first part.
      final List<Location> locations = DjangoDotToElementConverter.getLocations(parts, sourceRoot, project);
      if (!locations.isEmpty()) {
        return locations;
      }
    }
    return Collections.emptyList();
  }
}
