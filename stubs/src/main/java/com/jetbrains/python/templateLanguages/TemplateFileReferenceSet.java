// Stand-in for the IDE host's TemplateFileReferenceSet: resolves a template path against the template folders (only what this plug-in calls).
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TemplateFileReferenceSet extends FileReferenceSet {
  /** The path is the element's text without its quotes. */
  public TemplateFileReferenceSet(PsiElement element, PsiReferenceProvider provider) {
    this(unquote(element.getText()), element, provider);
  }

  /** The path starts where it stands in the element's text (else after an opening quote). */
  public TemplateFileReferenceSet(String str, PsiElement element, PsiReferenceProvider provider) {
    super(str, element, str.isEmpty() || element.getText().indexOf(str) < 0 ? startOf(element.getText()) : element.getText().indexOf(str),
          provider, true);
  }

  private static int startOf(String text) {
    return text.length() >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"') ? 1 : 0;
  }

  private static String unquote(String text) {
    int start = startOf(text);
    int end = start == 1 && text.charAt(text.length() - 1) == text.charAt(0) ? text.length() - 1 : text.length();
    return text.substring(start, end);
  }

  /** The folders the paths are relative to in the module; none by default. */
  protected List<VirtualFile> getRoots(Module module) {
    return Collections.emptyList();
  }

  protected PsiFileSystemItem getPsiDirectory(Module module, VirtualFile file) {
    return PsiManager.getInstance(module.getProject()).findDirectory(file);
  }

  protected boolean isSoft() {
    return false;
  }

  /** The template roots of the element's module, else the folder of its file. */
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
    if (module != null) {
      List<PsiFileSystemItem> result = new ArrayList<>();
      for (VirtualFile root : getRoots(module)) {
        PsiFileSystemItem item = getPsiDirectory(module, root);
        if (item != null) result.add(item);
      }
      if (!result.isEmpty()) return result;
    }
    return super.computeDefaultContexts();
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new TemplateFileReference(this, range, index, text);
  }
}
