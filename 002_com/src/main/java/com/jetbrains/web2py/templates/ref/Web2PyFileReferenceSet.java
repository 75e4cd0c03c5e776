/*
 * Builds the file references for a web2py template's path text and decides where those paths are
 * looked up and what completion offers. computeDefaultContexts collects the lookup roots: the
 * module's template folders, the template's own directory, and the nearest enclosing directory
 * named "views". createFileReference moves each reference's range past the tag's leading keyword
 * and makes renames and moves bind against those same roots. The completion filter keeps only
 * directories, web2py templates and XML files, and leaves out the template being edited.
 */
package com.jetbrains.web2py.templates.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.xml.XmlFile;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyFileReferenceSet extends FileReferenceSet {
    public Web2PyFileReferenceSet(String stringValue, @NotNull PsiElement element) {
        // The path text starts at offset 1 inside the element, no reference provider is passed,
        // and name matching follows the file system's case sensitivity.
        super(stringValue, element, 1, null, SystemInfo.isFileSystemCaseSensitive);
    }


    @Override
    @NotNull
    public Collection<PsiFileSystemItem> computeDefaultContexts() {
        List<PsiFileSystemItem> contexts = Lists.newArrayList();

        PsiElement element = getElement();
        Module module = ModuleUtilCore.findModuleForPsiElement(element);
        if (module != null) {
            List<VirtualFile> templatesFolders = TemplatesService.getInstance(module).getTemplateFolders();
            for (VirtualFile folder : templatesFolders) {
                // findDirectory can return null when the folder has no PSI directory, so such
                // folders are skipped.
                PsiDirectory templatesDir = PsiManager.getInstance(module.getProject()).findDirectory(folder);
                if (templatesDir != null) contexts.add(templatesDir);
            }

            // getOriginalFile maps a completion copy back to the real file, so the directory walk
            // starts from the file on disk.
            PsiFile file = element.getContainingFile().getOriginalFile();
            PsiDirectory directory = file.getContainingDirectory();
            if (directory != null) {
                contexts.add(directory);

                // The walk stops at the project base directory, so a base directory that is itself
                // named "views" is never added.
                while (directory != null && !module.getProject().getBaseDir().equals(directory.getVirtualFile())) {
                    if (directory.getName().equals("views")) {
                        // If the template sits directly in "views", that directory is already in
                        // the list from the line above, so it is not added twice.
                        if (!contexts.contains(directory)) 
                            contexts.add(directory);
                        // Only the nearest "views" ancestor counts; higher ones are ignored.
                        break;
                    }
                    directory = directory.getParentDirectory();
                }
            }
        }
        
        return contexts;
    }

    @Override
    public FileReference createFileReference(TextRange range, int index, String text) {
        PsiElement element = getElement();
        // Example: in an extend tag a path range of 1 to 5 becomes 10 to 14, and in an include tag
        // it becomes 11 to 15.
        int shift = 0;
        if (element instanceof Web2PyExtendIncludeTag) {
            // skip the "{{extend " or "{{include " prefix of the tag text
            shift = ((Web2PyExtendIncludeTag) element).isExtend() ? 9 : 10;
        }

        return new FileReference(this, range.shiftRight(shift), index, text) {
            @Override
            protected Collection<PsiFileSystemItem> getContextsForBindToElement(VirtualFile curVFile,
                                                                                Project project, FileReferenceHelper helper) {
                // Rename and move bind against the same roots that resolve uses, rather than roots
                // chosen by the helper.
                return getContexts();
            }
        };
    }

    @Override
    protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
        return new Condition<PsiFileSystemItem>() {
            @Override
            public boolean value(PsiFileSystemItem psiFileSystemItem) {
                // Anything other than a directory, a web2py template or an XML file is hidden from
                // completion.
                if (!(psiFileSystemItem instanceof PsiDirectory) &&
                    !(psiFileSystemItem instanceof Web2PyFile) &&
                    !(psiFileSystemItem instanceof XmlFile)) return false;
                // The compare is by reference against the original file, so a template is never
                // offered as a target of itself.
                return psiFileSystemItem != getElement().getContainingFile().getOriginalFile();
            }
        };
    }

}
