/*
 * A file tree table whose "Remote path" column holds a string per local file. The filter shows
 * only directories, and every row's value is editable, so any local directory can be given a
 * remote path.
 */
package com.jetbrains.python.debugger.remote.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;
import com.intellij.util.ui.tree.AbstractFileTreeTable;

import org.jetbrains.annotations.NotNull;

public class PyPathMappingTree extends AbstractFileTreeTable<String> {

  public PyPathMappingTree(@NotNull final Project project) {
    super(project, String.class, "Remote path", new VisibleNodeFileFilter(), true);
  }

  @Override
  protected boolean isValueEditableForFile(final VirtualFile virtualFile) {
    return true;
  }

  private static class VisibleNodeFileFilter implements VirtualFileFilter {
    public boolean accept(final VirtualFile file) {
      return file.isDirectory();
    }
  }
}
