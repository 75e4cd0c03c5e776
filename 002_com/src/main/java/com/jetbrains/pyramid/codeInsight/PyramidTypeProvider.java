/*
 * Gives any parameter named request in a Pyramid project the type of an instance of
 * pyramid.request.Request. getParameterType checks the name first, then the project layout through
 * PyramidUtils, and only then looks up the class. The false flag passed to createClassType asks
 * for an instance type rather than the class object.
 */
package com.jetbrains.pyramid.codeInsight;

import com.intellij.openapi.util.Ref;
import com.jetbrains.pyramid.project.PyramidUtils;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

public class PyramidTypeProvider extends PyTypeProviderBase {
  @Override
  public Ref<PyType> getParameterType(@NotNull final PyNamedParameter param,
                                      @NotNull final PyFunction func,
                                      @NotNull final TypeEvalContext context) {
    if ("request".equals(param.getName()) && PyramidUtils.isPyramidProject(param)) {
      final PyPsiFacade facade = PyPsiFacade.getInstance(param.getProject());
      final PyClass clazz = facade.findClass("pyramid.request.Request");
      if (clazz != null) {
        final PyType type = facade.createClassType(clazz, false);
        return Ref.create(type);
      }
    }
    // Returning null instead of an empty Ref leaves the parameter's type to other providers.
    return null;
  }
}
