/*
 * Checks that Django's type providers turn their type names into real types, using Django from the
 * system interpreter. A fresh project gets a Python SDK and a Django facet. A models file and a
 * forms file are written into a books package, and the test reads the field type each provider
 * gives and the inferred types of two factory calls.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpressionStatement;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The type names the Django providers give (Django's classes, "unicode") parsed into types. */
class DjangoTypeNamesTest {
  /**
   * Creates parent directories so books/models.py can be written before the books directory
   * exists.
   */
  private static PsiFile file(Project project, String path, String text) throws Exception {
    Path file = Path.of(project.getBasePath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file));
  }

  @Test
  void modelFieldAndFormFactoriesAreTypedFromTheInterpretersDjango() throws Exception {
    HostFixture.project();
    Project project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("types").toString());
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    DjangoFacetType.createDjangoFacet(ModuleManager.getInstance(project).getModules()[0], DjangoFacetType.getInstance().createDefaultConfiguration());
    PsiFile models = file(project, "books/models.py", """
      from django.db import models

      class Author(models.Model):
          name = models.CharField(max_length=100)
      """);
    PsiFile forms = file(project, "books/forms.py", """
      from django import forms
      from django.forms import formset_factory, modelform_factory
      from .models import Author

      class ReviewForm(forms.Form):
          text = forms.CharField()

      formset_factory(ReviewForm)
      modelform_factory(Author, fields=["name"])
      """);
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(project);
    // The first target in models.py is name, the CharField attribute of Author.
    PyTargetExpression name = PsiTreeUtil.findChildOfType(models, PyTargetExpression.class);
    List<String> fieldTypes = new ArrayList<>();
    for (PyTypeProvider provider : PyTypeProvider.EP_NAME.getExtensionList()) {
      // Every registered provider is asked, and those returning null are skipped. The assertion
      // therefore expects exactly one provider to type the field, as str.
      PyType type = provider.getReferenceType(name, context, name);
      if (type != null) fieldTypes.add(type.getName());
    }
    assertEquals(List.of("str"), fieldTypes);
    List<String> callTypes = new ArrayList<>();
    for (PyCallExpression call : PsiTreeUtil.findChildrenOfType(forms, PyCallExpression.class)) {
      // forms.CharField() is the value of an assignment, not an expression statement, so only the
      // two bare factory calls remain, in source order.
      if (!(call.getParent() instanceof PyExpressionStatement)) continue;   // the two factory calls
      PyType type = context.getType(call);
      callTypes.add(type == null ? null : type.getName());
    }
    // formset_factory is typed as BaseFormSet and modelform_factory as BaseModelForm.
    assertEquals(List.of("BaseFormSet", "BaseModelForm"), callTypes);
  }
}
