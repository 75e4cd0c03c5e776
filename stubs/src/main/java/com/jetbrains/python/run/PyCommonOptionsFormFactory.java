// Stand-in for the host Python plug-in's PyCommonOptionsFormFactory: makes the common Python options form.
package com.jetbrains.python.run;

public class PyCommonOptionsFormFactory {
  private static final PyCommonOptionsFormFactory INSTANCE = new PyCommonOptionsFormFactory();

  public static PyCommonOptionsFormFactory getInstance() {
    return INSTANCE;
  }

  public AbstractPyCommonOptionsForm createForm(PyCommonOptionsFormData data) {
    return new AbstractPyCommonOptionsForm();
  }
}
