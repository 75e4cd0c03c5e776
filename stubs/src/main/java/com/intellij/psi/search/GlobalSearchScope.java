// Stand-in for the IDE host's GlobalSearchScope: the files under a project's folder, or just some files.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.List;

public class GlobalSearchScope extends SearchScope {
  private final Project myProject;
  private final Collection<VirtualFile> myFiles;

  private GlobalSearchScope(Project project, Collection<VirtualFile> files) {
    myProject = project;
    myFiles = files;
  }

  /** Just these files. */
  public static GlobalSearchScope filesScope(Project project, Collection<VirtualFile> files) {
    return new GlobalSearchScope(project, files);
  }

  /** The files of a files scope, null for the whole project. */
  public Collection<VirtualFile> getFiles() {
    return myFiles;
  }

  public static GlobalSearchScope allScope(Project project) {
    // Here every file under the project folder; the platform's all scope also holds libraries.
    return new GlobalSearchScope(project, null);
  }

  public static GlobalSearchScope projectScope(Project project) {
    // The platform's project scope leaves libraries out; here it equals allScope.
    return allScope(project);
  }

  /** The scope's files of these types (the stand-in keeps the scope as it is). */
  public static GlobalSearchScope fileScope(PsiFile file) {
    return new GlobalSearchScope(file.getProject(), List.of(file.getVirtualFile()));
  }

  /** The files of the scope whose type is one of these. */
  public static GlobalSearchScope getScopeRestrictedByFileTypes(GlobalSearchScope scope, com.intellij.openapi.fileTypes.FileType... fileTypes) {
    List<com.intellij.openapi.fileTypes.FileType> types = java.util.Arrays.asList(fileTypes);
    return new GlobalSearchScope(scope.myProject, scope.getFilesOrAll().stream().filter(f -> types.contains(f.getFileType())).toList());
  }

  /** The files of a files scope, else every file under the project's folder. */
  public Collection<VirtualFile> getFilesOrAll() {
    if (myFiles != null) return myFiles;
    List<VirtualFile> files = new java.util.ArrayList<>();
    if (myProject.getBaseDir() != null) VfsUtilCore.processFilesRecursively(myProject.getBaseDir(), f -> f.isDirectory() || files.add(f));
    return files;
  }

  public Project getProject() {
    return myProject;
  }

  public boolean contains(VirtualFile file) {
    if (myFiles != null) return myFiles.contains(file);
    VirtualFile base = myProject.getBaseDir();
    return base != null && VfsUtilCore.isAncestor(base, file, false);
  }

  /** The module's files (the stand-in's only module is the project). */
  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(com.intellij.openapi.module.Module module) {
    return allScope(module.getProject());
  }

  public static GlobalSearchScope moduleWithDependentsScope(com.intellij.openapi.module.Module module) {
    return allScope(module.getProject());
  }

  public GlobalSearchScope uniteWith(GlobalSearchScope scope) {
    if (myFiles == null || scope.myFiles == null) return allScope(myProject);
    java.util.Set<VirtualFile> files = new java.util.LinkedHashSet<>(myFiles);
    files.addAll(scope.myFiles);
    return filesScope(myProject, files);
  }
}
