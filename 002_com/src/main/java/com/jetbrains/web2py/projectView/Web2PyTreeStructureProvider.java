/*
 * Hooks into project-view construction and, only in web2py projects, swaps directory nodes for
 * web2py-specific ones. A directory with a "gluon" subdirectory under a Web2PyBaseDirNode becomes
 * a Web2PyLibDirNode. The project base directory becomes a Web2PyBaseDirNode. Every other child
 * passes through unchanged, and the web2py check is made once when the provider is constructed.
 */
package com.jetbrains.web2py.projectView;

import com.intellij.ide.projectView.TreeStructureProvider;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyTreeStructureProvider implements TreeStructureProvider, DumbAware {

  private final Project myProject;
  private final boolean isWeb2Py;

  public Web2PyTreeStructureProvider(Project project) {
    myProject = project;
    // Cached here so that modify does not repeat the project check each time a node is expanded.
    isWeb2Py = Web2PyUtils.isWeb2PyProject(myProject);
  }

  @NotNull
  public Collection<AbstractTreeNode> modify(@NotNull AbstractTreeNode parent, @NotNull Collection<AbstractTreeNode> children,
                                             ViewSettings settings) {
    // Returning the incoming collection itself leaves the tree exactly as the platform built it.
    if (! isWeb2Py) return children;
    List<AbstractTreeNode> newChildren = new ArrayList<AbstractTreeNode>();
    for (AbstractTreeNode child : children) {
      Object value = child.getValue();
      if (value instanceof PsiDirectory) {
        boolean baseDir = ((PsiDirectory)value).getVirtualFile().equals(myProject.getBaseDir());
        boolean web2py = ((PsiDirectory)value).findSubdirectory("gluon") != null;
        // The library rule is tested before the base-directory rule, so a directory that matches
        // both becomes a library node.
        if (web2py && parent instanceof Web2PyBaseDirNode)
          newChildren.add(new Web2PyLibDirNode(myProject, (PsiDirectory)value, settings));
        else if (baseDir)
          newChildren.add(new Web2PyBaseDirNode(myProject, (PsiDirectory)value, settings));
        else
          newChildren.add(child);
      }
      else
        newChildren.add(child);
    }
    return newChildren;
  }
}
