// Stand-in for the host Python plug-in's PyPsiFacade: classes and class types by qualified name.
package com.jetbrains.python.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;

public class PyPsiFacade {
  private final Project myProject;

  private PyPsiFacade(Project project) {
    myProject = project;
  }

  public static PyPsiFacade getInstance(Project project) {
    return new PyPsiFacade(project);
  }

  public PyClass createClassByQName(String qName, PsiElement foothold) {
    return PyClassNameIndex.findClass(qName, myProject);
  }

  public PyClass findClass(String qName) {
    return PyClassNameIndex.findClass(qName, myProject);
  }

  public PyClassType createClassType(PyClass pyClass, boolean isDefinition) {
    return new PyClassTypeImpl(pyClass, isDefinition);
  }
}
