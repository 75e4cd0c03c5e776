/*
 * Maps test-runner location URLs to source locations. URLs using the django_testid protocol are
 * split on dots and resolved against candidate roots of the project's Django module. Any other
 * protocol is delegated to PyTestsLocator. One shared INSTANCE serves all lookups, and being
 * DumbAware it may be called while indexes are still being built.
 */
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

public class DjangoTestTestIdUrlProvider implements SMTestLocator, DumbAware {

  private static final String PROTOCOL_ID = "django_testid";
  public static final DjangoTestTestIdUrlProvider INSTANCE = new DjangoTestTestIdUrlProvider();
  private static final Logger LOG = Logger.getInstance(DjangoTestTestIdUrlProvider.class);

  @NotNull
  @Override
  public List<Location> getLocation(@NotNull final String protocol, @NotNull final String path, @NotNull final Project project,
                                    @NotNull final GlobalSearchScope scope) {
    LOG.debug(String.format("Starting %s, %s", protocol, path));

    //1. Check protocol
    if (!PROTOCOL_ID.equals(protocol)) {
      final List<Location<? extends PsiElement>> result = PyTestsLocator.INSTANCE.getLocation(protocol, path, project, scope);
      // The general locator's results are copied into a new list to fit the declared return type;
      // if it finds nothing, an empty list is returned.
      if (!result.isEmpty()) return new ArrayList<Location>(result);
      LOG.debug(String.format("Class supports protocol %s, but provided protocol is %s", PROTOCOL_ID, protocol));
      return Collections.emptyList();
    }

    //2. Check module and root
    //TODO: Support multiple modules
    final Module module = DjangoUtil.getDjangoModule(project);
    // Resolution needs a Django module, its facet and the facet's project root; any missing piece
    // ends the lookup with no locations.
    if (module == null) {
      LOG.debug("No module with Django on project");
      return Collections.emptyList();
    }
    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      LOG.debug("No django facet");
      return Collections.emptyList();
    }
    final VirtualFile djangoProjectRoot = facet.getConfiguration().getProjectRootFolderFile();
    if (djangoProjectRoot == null) {
      LOG.debug("Facet does not provide project root");
      return Collections.emptyList();
    }
    // If splitting yields no segments there is nothing to resolve.
    final List<String> splitPath = StringUtil.split(path, ".");
    if (splitPath.isEmpty()) {
      LOG.debug(String.format("No locations found in %s", path));
      return Collections.emptyList();
    }

    //3. We have protocol and name. Looking for locations
    final ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
    // Roots are tried in order: the facet's project root, then source roots including test
    // sources, then content roots. The first root that yields any location wins, so a match under
    // an earlier root hides one under a later root.
    final VirtualFile[] rootsToCheck = ArrayUtil.mergeArrays(new VirtualFile[]{djangoProjectRoot},
                                                             ArrayUtil.mergeArrays(rootManager.getSourceRoots(true),
                                                                                   rootManager.getContentRoots()));
    for (final VirtualFile root : rootsToCheck) {
      LOG.debug(String.format("Checking root %s", root));
      final List<Location> locations = DjangoDotToElementConverter.getLocations(splitPath, root, project);
      if (!locations.isEmpty()) {
        return locations;
      }
    }

    return Collections.emptyList();
  }
}
