/*
 * When a controller function in a web2py project is renamed, its view file is renamed to match.
 * getListener only hands out a listener for a PyFunction whose file sits directly in a
 * "controllers" directory and that has a view name from getViewName. The listener keeps that old
 * view name until elementRenamed runs. It then builds the new file name from the new function name
 * plus the old extension, finds the view file and runs a rename refactoring. That rename's usages
 * are searched only under the enclosing "views" folder.
 */
package com.jetbrains.web2py.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.refactoring.RenameRefactoring;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.RefactoringElementListenerProvider;
import com.intellij.refactoring.util.MoveRenameUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyRefactoringListenerProvider implements RefactoringElementListenerProvider {
  @Override
  @Nullable
  public RefactoringElementListener getListener(PsiElement element) {
    if (!(element instanceof PyFunction)) return null;

    if (Web2PyUtils.isWeb2PyProject(element.getProject())) {
      PsiFile file = element.getContainingFile();
      PsiDirectory directory = file.getContainingDirectory();
      // The file's own parent directory must be named exactly "controllers"; a controller nested
      // deeper, or a directory without a parent, gets no listener.
      if (directory != null && directory.getName().equals("controllers")) {
        String name = Web2PyUtils.getViewNameDefinedInFunction((PyFunction)element);
        // If getViewNameDefinedInFunction finds a name, no listener is made; only when it returns
        // null is the view name from getViewName used.
        if (name == null) {
          String viewName = Web2PyUtils.getViewName((PyFunction)element, false);
          if (viewName != null) {
            return new ViewRefactoringListener(element.getProject(), viewName);
          }
        }
      }
    }
    return null;
  }

  private static class ViewRefactoringListener implements RefactoringElementListener {
    @NotNull
    private final Project myProject;
    private final String myOldName;
    /**
     * Set on each rename to the new function name plus the old view's extension.
     */
    private String myNewViewName;

    public ViewRefactoringListener(@NotNull Project project, String oldName) {
      myProject = project;
      myOldName = oldName;
    }

    /**
     * Moves leave the view file alone; only renames update it.
     */
    @Override
    public void elementMoved(@NotNull PsiElement newElement) {

    }

    @Override
    public void elementRenamed(@NotNull PsiElement newElement) {
      String newName = ((PyFunction)newElement).getName();
      if (newName != null) {
        // Example: old view "index.mobile.html" and new function name "home" give
        // "home.mobile.html".
        myNewViewName = newName + getExtension(myOldName);
        VirtualFile viewFile = Web2PyUtils.getViewFileByFunctionName((PyFunction)newElement, myOldName);
        if (viewFile == null) return;
        // walk up to the enclosing "views" folder
        VirtualFile dir = viewFile.getParent();
        // Stops at the nearest ancestor named "views", or ends as null if there is none.
        while (dir != null && !"views".equals(dir.getName())) {
          dir = dir.getParent();
        }
        PsiFile viewFilePsi = PsiManager.getInstance(myProject).findFile(viewFile);
        final RenameRefactoring rename =
          RefactoringFactory.getInstance(myProject).createRename(viewFilePsi, myNewViewName);
        // Options and usages are only set, and the rename only runs, when the view has a PSI file.
        if (viewFilePsi != null) {
          rename.setSearchInComments(false);
          rename.setSearchInNonJavaFiles(false);
          rename.setPreviewUsages(false);
          final UsageInfo[] usage = findUsages(viewFilePsi, dir);
          // If preprocessUsages returns false, the rename is dropped and the view keeps its name.
          if (rename.preprocessUsages(new Ref<>(usage))) {
            rename.doRefactoring(usage);
          }
        }
      }
    }

    @NotNull
    public static UsageInfo[] findUsages(PsiFile element, VirtualFile dir) {
      List<UsageInfo> result = Collections.synchronizedList(new ArrayList<>());
      List<VirtualFile> patternFiles = VfsUtil.collectChildrenRecursively(dir);
      final Collection<PsiReference> refs = ReferencesSearch.search(element,
                                                                    GlobalSearchScope
                                                                      .filesScope(element.getProject(), patternFiles)).findAll();
      for (PsiReference ref : refs) {
        if (ref == null) continue;
        final PsiElement referenceElement = ref.getElement();
        result.add(new MoveRenameUsageInfo(referenceElement, ref, ref.getRangeInElement().getStartOffset(),
                                           ref.getRangeInElement().getEndOffset(), element,
                                           ref.resolve() == null &&
                                           (!(ref instanceof PsiPolyVariantReference) ||
                                            ((PsiPolyVariantReference)ref).multiResolve(true).length <= 0)));
      }
      return result.toArray(UsageInfo.EMPTY_ARRAY);
    }

    /**
     * Example: "index.mobile.html" has the prefix "index.mobile", which ends with ".mobile", so
     * the result is ".mobile.html". "index.html" gives ".html", and a name with no dot gives "".
     */
    public static String getExtension(@NotNull String name) {
      int index = name.lastIndexOf('.');
      if (index < 0) return "";
      final String mobile = ".mobile";
      if (name.substring(0, index).endsWith(mobile)) {
        int index2 = name.lastIndexOf(mobile);
        return name.substring(index2);
      }
      return name.substring(index);
    }
  }
}
