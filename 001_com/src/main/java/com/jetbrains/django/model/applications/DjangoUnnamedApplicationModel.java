/*
 * Describes a Django application by its root directory alone and finds its models and admin
 * sources there, either as a single module file or as a package's __init__.py. Model and admin
 * class lists are built by collecting classes from that file and the files it imports, then
 * mapping them through the matching factory. A missing source yields an empty list.
 */
package com.jetbrains.django.model.applications;

import com.intellij.psi.PsiDirectory;
import com.jetbrains.django.model.modelApi.DjangoAdminClass;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoUnnamedApplicationModel {

    @NotNull protected final PsiDirectory myApplicationRootFolder;

    public DjangoUnnamedApplicationModel(@NotNull PsiDirectory applicationRootFolder) {
        myApplicationRootFolder = applicationRootFolder;
    }

    @NotNull
    public final PsiDirectory getApplicationRootFolder() {
        return myApplicationRootFolder;
    }

    @NotNull
    public final List<DjangoModelClass> getModelClasses(@NotNull TypeEvalContext context) {
        PyFile model = getModel();
        // Without a models source no resolution work is done, and an immutable empty list is
        // returned.
        if (model == null) return Collections.emptyList();

        return ImportedClassesCollectorUtilKt.getMappedClassesFromFileAndImports(model, context, classes -> DjangoModelClass.createIfModel(classes, context));
    }

    @NotNull
    public final List<DjangoAdminClass> getAdminClasses(@NotNull TypeEvalContext context) {
        PyFile admin = getAdmin();
        if (admin == null) return Collections.emptyList();

        return ImportedClassesCollectorUtilKt.getMappedClassesFromFileAndImports(admin, context, classes -> DjangoAdminClass.Companion.createFrom(classes, context));
    }

    /**
     * Tries the module file first, such as models.py, then the package form models/__init__.py.
     * When both exist the module file wins, and a match that is not a Python file counts as
     * absent.
     */
    @Nullable
    public final PyFile resolveRootFor(String moduleName, String packageDirName) {
        PyFile pyModule = PyUtil.as(myApplicationRootFolder.findFile(moduleName), PyFile.class);
        if (pyModule != null) return pyModule;
        PsiDirectory subdirectory = myApplicationRootFolder.findSubdirectory(packageDirName);
        if (subdirectory != null) {
            PyFile initPyInFolder = PyUtil.as(subdirectory.findFile(PyNames.INIT_DOT_PY), PyFile.class);
            if (initPyInFolder != null) return initPyInFolder;
        }
        return null;
    }

    @Nullable
    public final PyFile getModel() {
        return resolveRootFor("models.py", "models");
    }

    @Nullable
    public final PyFile getAdmin() {
        return resolveRootFor("admin.py", "admin");
    }
}
