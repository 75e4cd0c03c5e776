/*
 * Splits a path string in a Mako tag into file references and decides where they are looked up and
 * what completion offers. The default contexts are the module's template folders followed by the
 * template's own directory, so a path resolves against either. Each created reference has its
 * range moved five characters to the right, and completion lists only directories, Mako files and
 * XML files other than the template itself.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.xml.XmlFile;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoFileReferenceSet extends FileReferenceSet {

    public MakoFileReferenceSet(String str, @NotNull PsiElement element) {
        // The path text starts at offset 1 within the element, and case sensitivity of matching
        // follows the host file system.
        super(str, element, 1, null, SystemInfo.isFileSystemCaseSensitive);
    }

    @NotNull
    @Override
    public Collection<PsiFileSystemItem> computeDefaultContexts() {
        List<PsiFileSystemItem> contexts = Lists.newArrayList();
        Module module = ModuleUtil.findModuleForPsiElement(getElement());
        // Without a module the list stays empty, so no default context is used.
        if (module != null) {
            List<VirtualFile> templatesFolders = TemplatesService.getInstance(module).getTemplateFolders();
            for (VirtualFile folder: templatesFolders) {
                contexts.add(PsiManager.getInstance(module.getProject()).findDirectory(folder));
            }
            // getOriginalFile is used so that completion inside a copy of the file still finds the
            // real directory.
            PsiDirectory directory = getElement().getContainingFile().getOriginalFile().getContainingDirectory();
            if (directory != null) {
                contexts.add(directory);
            }
        }
        return contexts;
    }

    @Override
    public FileReference createFileReference(TextRange range, int index, String text) {
        // Each range computed by the base set is moved five characters right, so a range of 1 to 8
        // becomes 6 to 13.
        return new FileReference(this, range.shiftRight(5), index, text);
    }

    @Override
    protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
        return psiFileSystemItem -> {
            if (psiFileSystemItem instanceof PsiDirectory
                    || psiFileSystemItem instanceof MakoFile
                    || psiFileSystemItem instanceof XmlFile) {
                // The template itself is excluded, so it is never offered as a target of its own
                // path.
                return psiFileSystemItem != getElement().getContainingFile().getOriginalFile();
            }
            return false;
        };
    }

}
