/*
 * Decides whether an import that looks unused should be kept in a Django project. An import is
 * kept when it sits in the settings file. In an application's model file, a star import or an
 * import of a model class is kept. In the URL conf, a star import or an import named `urlpatterns`
 * is kept. Anything else, and any import outside a Django module, is not kept. Model classes are
 * recognised by evaluating the type of the import reference and asking `DjangoModelClass` about
 * the resulting class.
 */
package com.jetbrains.django;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.django.model.modelApi.NoDjangoModuleException;
import com.jetbrains.python.inspections.unresolvedReference.PyUnresolvedReferenceSkipperExtPoint;
import com.jetbrains.python.psi.PyClass;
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

public class DjangoUnresolvedReferenceSkipper implements PyUnresolvedReferenceSkipperExtPoint {
  @Override
  public boolean unusedImportShouldBeSkipped(@NotNull PyImportedNameDefiner importNameDefiner) {
    try {
      // Creating the API throws `NoDjangoModuleException` outside a Django module, and the catch
      // at the end turns that into false.
      DjangoModelApi modelApi = new DjangoModelApi(importNameDefiner);
      PyImportElement importElementNameDefiner;
      if (importNameDefiner instanceof PyStarImportElement) {
        // A star import has no single name to inspect, so null marks it, and later checks keep it
        // in model and URL conf files.
        importElementNameDefiner = null;
      }
      else if (importNameDefiner instanceof PyImportElement) {
        importElementNameDefiner = (PyImportElement)importNameDefiner;
      }
      else {
        // Any other kind of name definer is never skipped.
        return false;
      }

      VirtualFile fileWithImport = importNameDefiner.getContainingFile().getVirtualFile();
      // imports from settings should not be removed
      if (fileWithImport.equals(modelApi.getSettingsFile())) {
        return true;
      }

      // Most common case: check whether it is a model file and a class imported from models module
      for (DjangoApplicationModel djangoApp : modelApi.getApplications()) {
        PyFile djangoModelFile = djangoApp.getModel();
        if (djangoModelFile != null && djangoModelFile.getVirtualFile().equals(fileWithImport)) {
          // The first application whose model file matches decides the answer; a named import
          // there is kept only when it resolves to a model class.
          return importElementNameDefiner == null || skipImportInModelFile(importElementNameDefiner);
        }
      }

      // The second case is urls.py. Then we check whether it is project urlconf,
      // and then check the case of import of urlpatterns
      PyFile urlsFile = modelApi.getURLConfFile();
      if (urlsFile != null && urlsFile.getVirtualFile().equals(fileWithImport)) {
        // For example, `from views import urlpatterns` in the URL conf is kept, while an import of
        // `include` there is not.
        return importElementNameDefiner == null || "urlpatterns".equals(importElementNameDefiner.getVisibleName());
      }
      // no other cases
      return false;
    }
    catch (NoDjangoModuleException e) {
      return false;
    }
  }

  /**
   * Returns false when the imported name does not resolve to a class type, so unresolved or
   * non-class imports stay removable.
   */
  private static boolean skipImportInModelFile(@NotNull final PyImportElement nameDefiner) {
    final PyClassType importedClass = getImportedClass(nameDefiner);
    if (importedClass == null) {
      return false;
    }

    final PyClass pyClass = importedClass.getPyClass();
    return DjangoModelClass.isModelClass(pyClass, null);
  }

  @Nullable
  private static PyClassType getImportedClass(@NotNull final PyImportElement nameDefiner) {
    final PyTypedElement referenceExpression = PyUtil.as(nameDefiner.getImportReferenceExpression(), PyTypedElement.class);
    if (referenceExpression == null) return null;
    // Uses a deep code insight context so the type can be inferred across files; a non-class type
    // yields null.
    return PyUtil.as(TypeEvalContext.deepCodeInsight(nameDefiner.getProject()).getType(referenceExpression), PyClassType.class);
  }
}
