/*
 * Converts diagram elements to and from strings. Module roots become "#" plus the module name,
 * other classes become their qualified name, and resolution reverses this mapping.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import org.jetbrains.annotations.Nullable;

public class ERUmlVfsResolver implements DiagramVfsResolver<PyClass> {

  @Nullable
  @Override
  public String getQualifiedName(@Nullable final PyClass umlElement) {
    if (umlElement == null) {
      return null;
    }

    if (umlElement instanceof ERDummyModelInit) {
      return "#" + ((ERDummyModelInit) umlElement).getModule().getName();
    }
    return umlElement.getQualifiedName();
  }

  @Override
  public PyClass resolveElementByFQN(final String fqn, final Project project) {
    try {
      String qualifiedName = fqn;
      // A "#" name whose module no longer exists falls through to a class lookup on the name
      // without its "#".
      if (qualifiedName.startsWith("#")) {
        qualifiedName = qualifiedName.substring(1);
        final Module module = ModuleManager.getInstance(project).findModuleByName(qualifiedName);
        if (module != null) {
          return new ERDummyModelInit(module);
        }
      }
      return PyClassNameIndex.findClass(qualifiedName, project);
    }
    catch (IndexNotReadyException e) {
      return null;
    }
  }
}
