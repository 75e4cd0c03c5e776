/*
 * Scans classes and records, for each view deriving from a generic object mixin, the default
 * template path built from its app, model name and suffix, keyed to the view class. It then
 * continues the base visitor's traversal of the class.
 */
package com.jetbrains.django.model.viewManagemenet.genericObjectViews;

import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class GenericObjectTemplateReferenceCollector extends TemplateReferenceCollector {

  @Override
  public void visitPyClass(@NotNull PyClass genericViewClass) {
    final List<PyClass> parents = genericViewClass.getAncestorClasses(TypeEvalContext.deepCodeInsight(genericViewClass.getProject()));
    if (NameResolverTools.isElementWithName(parents, DjangoFQNamesProvider.ANY_GENERIC_OBJECT_MIXIN)) {

      GenericObjectTemplateClassInfo viewInfo = new GenericObjectTemplateClassInfo(genericViewClass);
      final String modelName = viewInfo.getModelName();
      final String appName = viewInfo.getAppName();
      // The path is recorded only when a model class with a name was found. For app `library`,
      // model `Book` and suffix `_detail`, the key is `library/book_detail.html`. With an empty
      // app name it becomes `/book_detail.html`.
      if (modelName != null && appName != null) {
        myReferences.putValue(String.format("%s/%s%s.html", appName, modelName, viewInfo.getViewSuffix()), genericViewClass);
      }
    }
    super.visitPyClass(genericViewClass);
  }

  /**
   * Answers false for every file and template name.
   */
  @Override
  public boolean noReferenceFromFileToTemplate(@NotNull PyFile file, @NotNull String templateName) {
    return false;
  }
}
