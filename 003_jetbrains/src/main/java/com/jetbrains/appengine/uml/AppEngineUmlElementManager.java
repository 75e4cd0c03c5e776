/*
 * Adapts the shared element manager to App Engine. It finds the module for a selection and lists
 * each model class's properties, plus any reverse-reference field found while building the
 * diagram. It accepts classes as nodes only when their project is set up for App Engine.
 */
package com.jetbrains.appengine.uml;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.ERDiagramModel;
import com.jetbrains.ERUmlElementManager;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEngineUmlElementManager extends ERUmlElementManager {

  @Override
  protected Module getModule(final DataContext dataContext) {
    Module module = LangDataKeys.MODULE.getData(dataContext);
    if (module == null) {
      final Project project = CommonDataKeys.PROJECT.getData(dataContext);
      if (project != null) {
        module = AppEngineUtil.getAppEngineModule(project);
      }
    }
    return module;
  }

  @Override
  protected List<Map.Entry<String, String>> getElements(final PyClass aClass) {
    final List<Map.Entry<String, String>> elements = new ArrayList<Map.Entry<String, String>>();
    final Map<String, String> properties = AppEngineUtil.getProperties(aClass);
    for (Map.Entry<String, String> entry : properties.entrySet()) {
      elements.add(entry);
    }
    // Adds at most one extra entry per class: the reverse field recorded by
    // AppEngineDiagramModel's additionalFields.
    if (ERDiagramModel.ourAdditionalFields.containsKey(aClass)) {
      elements.add(ERDiagramModel.ourAdditionalFields.get(aClass));
    }
    return elements;
  }

  /**
   * A PyClass is accepted only if its project has an App Engine module with a Python SDK and an
   * App Engine facet. The class itself is not checked for being a model.
   */
  public boolean isAcceptableAsNode(final Object element) {
    if (element instanceof PyClass) {
      final Module module = AppEngineUtil.getAppEngineModule(((PyClass)element).getProject());
      if (module != null) {
        final Sdk sdk = PythonSdkType.findPythonSdk(module);
        return sdk != null && AppEngineFacet.isPresent(module);
      }
    }
    return false;
  }
}
