package com.jetbrains.django.model.modelApi.templates;

import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.impl.PyEvaluator;

import java.util.ArrayList;
import java.util.List;

/**
 * A TEMPLATES engine of Django's own template backend: the tag libraries its OPTIONS make built in ("builtins"), whose
 * tags and filters every template gets without {% load %}.
 */
public class DjangoTemplateEngineSettings extends PyTemplateEngineSettings {
  static final String BACKEND = "django.template.backends.django.DjangoTemplates";
  private static final String BUILTINS_KEY = "builtins";

  private final List<String> myBuiltins = new ArrayList<>();

  DjangoTemplateEngineSettings(String backend, PyDictLiteralExpression options) {
    super(backend);
    // Missing OPTIONS, or OPTIONS that is not a dict literal, leaves the builtins empty.
    PyExpression builtins = options != null ? getValue(options, BUILTINS_KEY) : null;
    if (builtins instanceof PySequenceExpression) {
      for (PyExpression element : ((PySequenceExpression)builtins).getElements()) {
        // Only elements that evaluate to a string are kept. Any other element is skipped without a
        // trace, so the list may be shorter than the literal.
        String location = PyEvaluator.evaluate(element, String.class);
        if (location != null) myBuiltins.add(location);
      }
    }
  }

  /**
   * The dotted module names of the built-in tag libraries, in their order.
   */
  public List<String> getBuiltins() {
    // This is the live list, not a copy.
    return myBuiltins;
  }
}
