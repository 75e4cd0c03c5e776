/*
 * Finds Python classes that subclass the Model class from the google.appengine.ext.db module and
 * reports which of their class attributes are mapped fields. getModels takes every class name in
 * the Python class-name index, looks each one up among project classes only, and keeps those that
 * subclass the base Model class, leaving the base class itself out. getMappedFields keeps class
 * attributes whose assigned value is a call that counts as a field constructor. The only state is
 * the module, which supplies the project for every index lookup.
 */
package com.jetbrains.appengine.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.appengine.util.PythonUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelManager {
  private static final String FIELD_TYPE_SUFFIX = "Property";
  private final Module myModule;

  public ModelManager(@NotNull Module module) {
    myModule = module;
  }

  public Set<PyClass> getModels() {
    final Set<PyClass> result = new HashSet<>();
    final Collection<String> classes = PyClassNameIndex.allKeys(getProject());
    // The base class is looked up once, before the loop, not once per candidate class.
    final PyClass baseClass = getModelBaseClass();
    for (String className : classes) {
      for (PyClass projectClass : findClasses(className, false)) {
        // If the base class cannot be found, isModel returns false for every class, so the result
        // is an empty set.
        if (projectClass != baseClass && isModel(projectClass, baseClass)) {
          result.add(projectClass);
        }
      }
    }
    return result;
  }

  @Nullable
  public PyClass findModel(String name) {
    Collection<PyClass> classes = findClasses(name, false);
    // Several classes can share a name, and the first one the index returns is used.
    if (!classes.isEmpty()) return classes.iterator().next();
    return null;
  }

  private PyClass getModelBaseClass() {
    // Non-project items are included here because the Model class is searched for outside the
    // project's own classes.
    return findClass("Model", "google.appengine.ext.db", true);
  }

  public boolean isModel(final PyClass aClass) {
    return isModel(aClass, getModelBaseClass());
  }

  private static boolean isModel(final PyClass aClass, final PyClass modelClass) {
    // A null class or a null base class counts as "not a model" rather than causing an error.
    return aClass != null && modelClass != null && aClass.isSubclass(modelClass, null);
  }

  public static Set<String> getMappedFields(PyClass model) {
    Set<String> result = new HashSet<>();
    for (PyTargetExpression expr : model.getClassAttributes()) {
      PyExpression value = expr.findAssignedValue();
      if (isModelFieldTypeConstructor(value)) {
        result.add(expr.getName());
      }
    }
    return result;
  }

  @Nullable
  public static PsiElement findField(PyClass model, final String property) {
    for (PyTargetExpression expr : model.getClassAttributes()) {
      if (property.equals(expr.getName())) {
        return expr;
      }
    }
    return null;
  }

  private Collection<PyClass> findClasses(final String name, boolean includeNonProjectItems) {
    return PyClassNameIndex.find(name, getProject(), includeNonProjectItems);
  }

  @Nullable
  private PyClass findClass(final String name, final String module, boolean includeNonProjectItems) {
    for (PyClass aClass : findClasses(name, includeNonProjectItems)) {
      final String packageName = PythonUtil.getPythonModule(aClass);
      // The module name must match exactly, and the first class that matches wins.
      if (module.equals(packageName)) {
        return aClass;
      }
    }
    return null;
  }

  public static ModelManager getInstance(@NotNull Module module) {
    // A new manager is built on every call, so nothing is cached between calls.
    return new ModelManager(module);
  }

  private Project getProject() {
    return myModule.getProject();
  }

  private static boolean isModelFieldTypeConstructor(@Nullable PyExpression expr) {
    if (expr instanceof PyCallExpression) {
      PyCallExpression call = (PyCallExpression) expr;
      String name = PythonUtil.getCallName(call);
      // Example: a call named StringProperty passes this name test, but it counts only if its
      // callee resolves to a callable in google.appengine.ext.db. A same-named class defined
      // elsewhere therefore gives false.
      if (name != null && name.endsWith(FIELD_TYPE_SUFFIX)) {
        Collection<PyCallable> callables = call.multiResolveCalleeFunction(PyResolveContext.noImplicits());
        return ContainerUtil.exists(callables, callable -> "google.appengine.ext.db".equals(PythonUtil.getPythonModule(callable)));
      }
    }
    return false;
  }
}
