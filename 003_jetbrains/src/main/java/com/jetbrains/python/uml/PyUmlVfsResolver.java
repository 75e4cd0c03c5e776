/*
 * Converts diagram nodes to string keys and back, so a diagram can be saved and reopened. Real
 * classes use their qualified name. Dummy file and package nodes use `#` followed by the canonical
 * path of their file or directory. Resolving reverses this and falls back to the Python class name
 * index.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import org.jetbrains.annotations.Nullable;

public class PyUmlVfsResolver implements DiagramVfsResolver<PyClass> {

    @Nullable
    public String getQualifiedName(PyClass element) {
        if (element == null) {
            return null;
        } else if (element instanceof PyDummyFileClass) {
            VirtualFile virtualFile = element.getContainingFile().getVirtualFile();
            // A dummy file with no backing virtual file is saved as just `#`. When resolved, that
            // key finds no path and goes on to the class index.
            return virtualFile != null ? "#" + virtualFile.getCanonicalPath() : "#";
        } else if (element instanceof PyDummyPackageClass){
            final VirtualFile virtualFile = ((PyDummyPackageClass) element).getDirectory().getVirtualFile();
            return "#" + virtualFile.getCanonicalPath();
        } else {
            return element.getQualifiedName();
        }
    }

    public PyClass resolveElementByFQN( String fqn, Project project ) {
        try {
            // The `#` prefix marks a path key. A path that resolves to a file gives a dummy file
            // node, and one that resolves to a directory gives a package node.
            if (fqn.startsWith("#")) {
                final String filePath = fqn.substring(1);
                final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath);
                if (virtualFile != null) {
                    final PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
                    if (file != null) {
                        return new PyDummyFileClass(file.getName(), project, (PyFile) file);
                    } else {
                        final PsiDirectory dir = PsiManager.getInstance(project).findDirectory(virtualFile);
                        if (dir != null) {
                            return new PyDummyPackageClass(project, dir);
                        }
                    }
                }
            }
            // Also reached by `#` keys whose path no longer exists. The index is looked up with
            // the full key string.
            return PyClassNameIndex.findClass(fqn, project);
        } catch (IndexNotReadyException e) {
            // While indexing is in progress, the class index cannot be queried, so the element is
            // reported as unresolved.
            return null;
        }
    }
}
