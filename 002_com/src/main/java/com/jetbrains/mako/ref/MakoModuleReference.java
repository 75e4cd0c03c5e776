/*
 * Resolves and completes Python module names referenced from Mako templates, building on the
 * Python import reference. multiResolve resolves the element's whole dotted text as a module name
 * relative to the containing file and keeps only results that are files, so a name that resolves
 * only to a package directory has no target. getVariants lists modules and subdirectories of the
 * template's directory when the name is unqualified, or of each directory the qualifier resolves
 * to, then appends builder variants from the base import reference. getSubmodulesList gathers
 * directory contents and buildFileLookupElement turns each entry into a completion item.
 */
package com.jetbrains.mako.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.mako.psi.impl.MakoFile;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.impl.references.PyImportReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoModuleReference extends PyImportReference {

    public MakoModuleReference(PyReferenceExpressionImpl element, PyResolveContext context) {
        super(element, context);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] resolveResults = multiResolve(false);
        // Ambiguous or unresolved names yield null; every candidate remains available through
        // multiResolve.
        return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        List<Object> result = Lists.newArrayList();

        // The original file's directory is used so completion in a copy of the file still sees its
        // neighbours; a null directory gives an empty list in getSubmodulesList.
        PsiDirectory dir = myElement.getContainingFile().getOriginalFile().getContainingDirectory();
        PyExpression qualifier = myElement.getQualifier();
        if (qualifier == null) {
            for (PsiFileSystemItem pfsi : getSubmodulesList(dir)) {
                LookupElement lookupElement = buildFileLookupElement(myElement, pfsi);
                if (lookupElement != null) {
                    result.add(lookupElement);
                }
            }
        }
        else {
            // A qualifier such as "a.b" is resolved as a module, and only results that are
            // directories contribute entries; resolved module files add nothing here.
            List<PsiElement> modules = ResolveImportUtil.resolveModule(
                    QualifiedName.fromDottedString(qualifier.getText()),
                    myElement.getContainingFile(), false, 0
            );
            for (PsiElement file: modules) {
                if (file instanceof PsiDirectory) {
                    for (PsiFileSystemItem pfsi : getSubmodulesList((PsiDirectory)file)) {
                        LookupElement lookupElement = buildFileLookupElement(myElement, pfsi);
                        if (lookupElement != null) {
                            result.add(lookupElement);
                        }
                    }
                }
            }
        }

        // Only LookupElementBuilder variants from the base reference are kept, and they are added
        // without checking against the entries above.
        for (Object variant: super.getVariants()) {
            if (variant instanceof LookupElementBuilder) {
                result.add(variant);
            }
        }

        return result.toArray();
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        // The full text is resolved, so element text "pkg.mod" resolves the qualified name pkg.mod
        // rather than its last segment.
        List<PsiElement> modules = ResolveImportUtil.resolveModule(
                QualifiedName.fromDottedString(myElement.getText()),
                myElement.getContainingFile(), false, 0
        );
        List<ResolveResult> result = new ArrayList<ResolveResult>();
        for (PsiElement file: modules) {
            if (file instanceof PsiFile) {
                result.add(new PsiElementResolveResult(file));
            }
        }
        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

    @NotNull
    public static List<PsiFileSystemItem> getSubmodulesList(PsiDirectory directory) {
        List<PsiFileSystemItem> result = new ArrayList<PsiFileSystemItem>();
        if (directory != null) {
            for (PsiFile f : directory.getFiles()) {
                String filename = f.getName();
                if (f instanceof PyFile && !filename.equals(PyNames.INIT_DOT_PY) && !(f instanceof MakoFile)) {
                    result.add(f);
                }
            }
            for (PsiDirectory dir : directory.getSubdirectories()) {
                result.add(dir);
            }
        }
        return result;
    }

    private static LookupElement buildFileLookupElement(PsiElement location, PsiFileSystemItem pfsi) {
        // The template itself is never offered as a completion item.
        if (pfsi == location.getContainingFile().getOriginalFile()) {
            return null;
        }
        String name = pfsi.getName();
        // Strips only the last extension, so "utils.py" becomes "utils" while "a.b.py" becomes
        // "a.b", which is not an identifier and is dropped below.
        int pos = name.lastIndexOf('.');
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        if (!PyNames.isIdentifier(name)) {
            return null;
        }
        // A file system item without a parent directory yields no item.
        PsiDirectory dir = (PsiDirectory) pfsi.getParent(); // file system item is supposed to have directory parent
        if (dir == null) {
            return null;
        }
        // The parent directory path is shown as type text in the system's separator style.
        String path = dir.getVirtualFile().getPath();
        return LookupElementBuilder
                .createWithSmartPointer(name, pfsi)
                .withTypeText(FileUtil.toSystemDependentName(path))
                .withPresentableText(name)
                .withIcon(pfsi.getIcon(0));
    }

}
