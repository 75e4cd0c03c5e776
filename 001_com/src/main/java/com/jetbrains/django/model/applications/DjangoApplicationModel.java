/*
 * Models a named Django application whose identity is its root directory. The name is either given
 * together with a directory or resolved as a dotted Python path, within a module and a project
 * root, to the directory that holds the resolved file or package. Equality and hashing look only
 * at that directory. A static helper collects a child folder with a given name from each
 * application that a model API reports.
 */
package com.jetbrains.django.model.applications;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.NoSuchApplicationException;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.extensions.ModuleBasedContextAnchor;
import com.jetbrains.extensions.QNameResolveContext;
import com.jetbrains.extensions.QualifiedNameExtKt;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public final class DjangoApplicationModel extends DjangoUnnamedApplicationModel {
    /**
     * Dotted application name exactly as passed in; the label is derived from it on demand.
     */
    @NotNull private final String myName;

    /**
     * Throws NoSuchApplicationException when the name cannot be resolved to a directory, so no
     * instance is built without a root folder.
     */
    public DjangoApplicationModel(@NotNull String name, @NotNull Module djangoModule,
                                  @NotNull VirtualFile djangoProjectRoot) throws NoSuchApplicationException {
        super(getAppDirectoryByName(name, djangoModule, djangoProjectRoot));
        myName = name;
    }

    public DjangoApplicationModel(@NotNull String name, @NotNull PsiDirectory applicationRootFolder) {
        super(applicationRootFolder);
        myName = name;
    }

    @NotNull
    public static List<VirtualFile> getFoldersUnderEachApp(@NotNull String folderName, @NotNull DjangoModelApi djangoModelApi) {
        List<VirtualFile> folders = new ArrayList<>();

        // Only direct children of each root are checked, and applications without the folder are
        // skipped, so the list can be shorter than the number of applications or empty.
        for (DjangoApplicationModel application : djangoModelApi.getApplications()) {
            VirtualFile folder = application.myApplicationRootFolder.getVirtualFile().findChild(folderName);
            if (folder != null) folders.add(folder);
        }
        return folders;
    }

    @NotNull
    public String getName() {
        return myName;
    }

    @NotNull
    public String getLabel() {
        return DjangoCoreUtil.getAppLabelByName(myName);
    }

    @NotNull
    private static PsiDirectory getAppDirectoryByName(@NotNull String name, @NotNull Module djangoModule,
                                                      @NotNull VirtualFile djangoProjectRoot) throws NoSuchApplicationException {
        PsiDirectory dir = null;
        TypeEvalContext evalContext = TypeEvalContext.codeAnalysis(djangoModule.getProject(), null);
        // A name such as "blog.core" is split into the components blog and core before it is
        // resolved.
        QualifiedName qName = QualifiedName.fromDottedString(name);

        QNameResolveContext context = new QNameResolveContext(
                new ModuleBasedContextAnchor(djangoModule), null, evalContext, djangoProjectRoot, false);

        // A module resolves to its own directory, a package directory is used as it is, and any
        // other Python element falls back to the directory of its containing file.
        PsiElement element = QualifiedNameExtKt.resolveToElement(qName, context, false);
        if (element instanceof PyFile) {
            dir = ((PyFile)element).getParent();
        }
        else if (element instanceof PsiDirectory) {
            dir = (PsiDirectory)element;
        }
        else if (element instanceof PyElement) {
            PsiFile pf = element.getContainingFile();
            if (pf != null) {
                dir = pf.getParent();
            }
        }

        if (dir == null) throw new NoSuchApplicationException("No application named " + name);
        return dir;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DjangoApplicationModel that = (DjangoApplicationModel)o;
        // The name is ignored, so two models with different names over the same folder are equal.
        return Objects.equals(myApplicationRootFolder, that.myApplicationRootFolder);
    }

    @Override
    public int hashCode() {
        return Objects.hash(myApplicationRootFolder);
    }
}
