/*
 * Decides whether an unused-import warning is suppressed for an import inside a Django project. A
 * Django model API is built from the import, and the import's file is then checked against the
 * settings file, each application's models file and the URL conf file. Any import in settings is
 * kept. In a models file, a named import is kept only when its type resolves to a Django model
 * class. In the URL conf, only an import named "urlpatterns" is kept. Star imports are kept in all
 * three kinds of file.
 */
package com.jetbrains.django;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.python.inspections.PyInspectionExtension;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyImportedNameDefiner;
import com.jetbrains.python.psi.PyStarImportElement;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suppresses "unused import" warnings in Django settings, model and URL conf files.
 */
public final class DjangoUnresolvedReferenceSkipper extends PyInspectionExtension {
  @Override
  public boolean ignoreUnusedImports(@NotNull PyImportedNameDefiner importNameDefiner) {
    // A null API means the import is not part of a Django project, so the warning is left alone.
    final DjangoModelApi model = DjangoModelApi.create(importNameDefiner);
    if (model == null) {
      return false;
    }
    final boolean isStarImport;
    final PyImportElement importElement;
    // For a star import there is no single name or type to inspect, so importElement stays null;
    // the later checks only dereference it when isStarImport is false, through short-circuit
    // evaluation.
    if (importNameDefiner instanceof PyStarImportElement) {
      isStarImport = true;
      importElement = null;
    }
    else if (importNameDefiner instanceof PyImportElement) {
      isStarImport = false;
      importElement = (PyImportElement)importNameDefiner;
    }
    else {
      // Any other kind of name definer is not handled, and its warning is kept.
      return false;
    }
    final VirtualFile fileWithImport = importNameDefiner.getContainingFile().getVirtualFile();
    // Settings are checked first, so a settings file that is also a models or URL conf file always
    // keeps all its imports.
    if (fileWithImport.equals(model.getSettingsFile())) {
      // Module imports in settings.py are fine.
      return true;
    }
    // The first application whose models file matches decides the result, and later applications
    // are not consulted.
    for (DjangoApplicationModel djangoApp : model.getApplications()) {
      final PyFile djangoModelFile = djangoApp.getModel();
      if (djangoModelFile != null && djangoModelFile.getVirtualFile().equals(fileWithImport)) {
        // Imported model classes in a models file are fine.
        return isStarImport || skipImportInModelFile(importElement);
      }
    }
    final PyFile urlsFile = model.getURLConfFile();
    if (urlsFile != null && urlsFile.getVirtualFile().equals(fileWithImport)) {
      // An imported "urlpatterns" in the URL conf file is fine.
      return isStarImport || "urlpatterns".equals(importElement.getVisibleName());
    }

    return false;
  }

  private static boolean skipImportInModelFile(@NotNull final PyImportElement nameDefiner) {
    final PyClassType importedClass = getImportedClass(nameDefiner);
    if (importedClass == null) {
      return false;
    }
    return DjangoModelClass.isModelClass(importedClass.getPyClass(), null);
  }

  @Nullable
  private static PyClassType getImportedClass(@NotNull final PyImportElement nameDefiner) {
    // A reference that is not a typed element yields null here, so its warning is kept.
    final PyTypedElement referenceExpression = PyUtil.as(nameDefiner.getImportReferenceExpression(), PyTypedElement.class);
    if (referenceExpression == null) {
      return null;
    }
    // A deep code-insight context is used for type evaluation; a type that is not a class type,
    // such as a module or function, gives null.
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(nameDefiner.getProject());
    return PyUtil.as(context.getType(referenceExpression), PyClassType.class);
  }
}
