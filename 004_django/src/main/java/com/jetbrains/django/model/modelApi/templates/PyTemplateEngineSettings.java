package com.jetbrains.django.model.modelApi.templates;

import com.intellij.openapi.module.Module;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.impl.PyEvaluator;

import java.util.ArrayList;
import java.util.List;

/**
 * One engine of the TEMPLATES setting, by its BACKEND; an engine of Django's own backend gives its Django settings.
 */
public class PyTemplateEngineSettings {
  private static final String BACKEND_KEY = "BACKEND";
  private static final String OPTIONS_KEY = "OPTIONS";

  private final String myBackend;

  protected PyTemplateEngineSettings(String backend) {
    myBackend = backend;
  }

  public String getBackend() {
    return myBackend;
  }

  /**
   * One entry per TEMPLATES engine of the module's settings, in their order.
   */
  public static List<PyTemplateEngineSettings> getSettings(Module module) {
    List<PyTemplateEngineSettings> result = new ArrayList<>();
    // The result keeps the order of the TEMPLATES dicts, one entry each.
    for (PyDictLiteralExpression engine : DjangoSettingsPy.getTemplateDicts(module)) {
      String backend = PyEvaluator.evaluate(getValue(engine, BACKEND_KEY), String.class);
      PyExpression options = getValue(engine, OPTIONS_KEY);
      // Only an exact match of the Django backend path gives Django settings. Any other value,
      // null included, gives a plain entry that keeps that backend.
      result.add(DjangoTemplateEngineSettings.BACKEND.equals(backend)
                 ? new DjangoTemplateEngineSettings(backend, options instanceof PyDictLiteralExpression ? (PyDictLiteralExpression)options : null)
                 : new PyTemplateEngineSettings(backend));
    }
    return result;
  }

  /**
   * The value of the dictionary's entry whose key evaluates to the given string, or null.
   */
  static PyExpression getValue(PyDictLiteralExpression dict, String key) {
    for (PyKeyValueExpression entry : dict.getElements()) {
      // The first entry whose key matches wins. A key that does not evaluate to a string never
      // matches.
      if (key.equals(PyEvaluator.evaluate(entry.getKey(), String.class))) return entry.getValue();
    }
    return null;
  }
}
