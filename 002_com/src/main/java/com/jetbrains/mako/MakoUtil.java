/*
 * Finds the functions a Mako template can call at a given PSI element and resolves call names to
 * them. Results are MultiMaps from the name a call would use to every matching element, so
 * duplicate names keep all candidates. Local defs come from the file's top level and from the
 * enclosing def. Imported functions come from namespace tags, either as defs nested in the tag or
 * as Python functions found by file name or resolved by module name. Keys join namespace and
 * function with "." for resolution and ":" for completion, and resolveFunctionCall matches an
 * element's exact text against these keys.
 */
package com.jetbrains.mako;

import com.google.common.collect.Sets;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.mako.psi.impl.MakoControlBlock;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class MakoUtil {
  private MakoUtil() {
  }

  /**
   * Only direct children are taken: top-level defs of the file, plus defs directly inside the
   * nearest enclosing def. Both kinds are keyed by bare name, so a nested def and a top-level def
   * named alike share one key.
   */
  public static MultiMap<String, PsiElement> getAvailableLocalFunctions(PsiElement call) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    MakoFunction[] functions = PsiTreeUtil.getChildrenOfType(call.getContainingFile(), MakoFunction.class);
    if (functions != null) {
      for (MakoFunction func : functions) {
        result.putValue(func.getName(), func);
      }
    }
    MakoFunction def = PsiTreeUtil.getParentOfType(call, MakoFunction.class);
    if (def != null) {
      functions = PsiTreeUtil.getChildrenOfType(def, MakoFunction.class);
      if (functions != null) {
        for (MakoFunction func : functions) {
          result.putValue(func.getName(), func);
        }
      }
    }
    return result;
  }

  public static MultiMap<String, PsiElement> getAvailableImportedFunctions(PsiElement call) {
    return getAvailableImportedFunctions(call, false);
  }

  /**
   * Unlike getAvailableImportedFunctions, keys here carry no namespace prefix, because the caller
   * already split off the qualifier. The qualifier must not be null, since equals is called on it.
   */
  public static MultiMap<String, PsiElement> getFunctionsFromNamespace(PsiElement call, String qualifier) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(call.getContainingFile(), MakoNamespace.class);
    if (namespaces != null) {
      for (MakoNamespace namespace : namespaces) {
        if (qualifier.equals(namespace.getName())) {
          MakoFunction[] functions = PsiTreeUtil.getChildrenOfType(namespace, MakoFunction.class);
          if (functions != null) {
            for (MakoFunction func : functions) {
              result.putValue(func.getName(), func);
            }
          }
          // A namespace that names neither a file nor a module has only its nested defs to offer,
          // so the external lookup is skipped.
          String fileName = namespace.getFile();
          if (fileName == null) {
            String module = namespace.getModule();
            if (module == null) {
              continue;
            }
          }
          // Passing addNamespace as false keys the Python functions by bare name, which matches
          // the nested defs added above.
          result.putAllValues(functionsFromNamespace(namespace, namespace.getImport(), false, call.getProject(), false));
        }
      }
    }
    return result;
  }

  /**
   * Each nested def is keyed as namespace name plus separator plus def name. For namespace "utils"
   * and def "fmt", the key is "utils.fmt" for resolution or "utils:fmt" for completion.
   */
  public static MultiMap<String, PsiElement> getAvailableImportedFunctions(PsiElement call, boolean forCompletion) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(call.getContainingFile(), MakoNamespace.class);
    if (namespaces != null) {
      for (MakoNamespace namespace : namespaces) {
        MakoFunction[] functions = PsiTreeUtil.getChildrenOfType(namespace, MakoFunction.class);
        if (functions != null) {
          for (MakoFunction func : functions) {
            if(forCompletion) {
              result.putValue(namespace.getName() + ":" + func.getName(), func);
            } else {
              result.putValue(namespace.getName() + "." + func.getName(), func);
            }
          }
        }
        String fileName = namespace.getFile();
        if (fileName != null || namespace.getModule() != null) {
          result.putAllValues(functionsFromNamespace(namespace, forCompletion, call.getProject()));
        }
      }
    }
    return result;
  }

  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace, boolean forCompletion, Project project) {
    return functionsFromNamespace(namespace, namespace.getImport(), forCompletion, project);
  }

  /**
   * addNamespace defaults to true here, so Python functions found without an import string get the
   * namespace prefix.
   */
  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace, @Nullable String importString, boolean forCompletion, Project project) {
    return functionsFromNamespace(namespace, importString, forCompletion, project, true);
  }

  /**
   * Returns an empty map when the namespace has neither a name nor an import string. A file
   * attribute takes precedence over a module attribute. Every project file with that name
   * contributes, so files with the same name in different directories all add entries.
   */
  public static MultiMap<String, PsiElement> functionsFromNamespace(MakoNamespace namespace, @Nullable String importString, boolean forCompletion, Project project, boolean addNamespace) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    String nameString = namespace.getName();
    if (nameString == null && importString == null) {
      return result;
    }
    if (namespace.getFile() != null) {
      PsiFile[] files = FilenameIndex.getFilesByName(project, namespace.getFile(), GlobalSearchScope.projectScope(project));
      for (PsiFile file : files) {
        result.putAllValues(getFunctionsFromFile(namespace, file, importString, addNamespace, forCompletion));
      }
    }
    else if (namespace.getModule() != null) {
      // The dotted module name is resolved relative to the template's own file, and results that
      // are not PsiFile are ignored.
      List<PsiElement> modules = ResolveImportUtil.resolveModule(QualifiedName.fromDottedString(namespace.getModule()), namespace.getContainingFile(), false, 0);
      for (PsiElement m : modules) {
        if (m instanceof PsiFile) {
          result.putAllValues(getFunctionsFromFile(namespace, (PsiFile) m, importString, addNamespace, forCompletion));
        }
      }
    }
    return result;
  }

  /**
   * Only top-level Python functions are read. Without an import string, keys follow addNamespace
   * and forCompletion. With one, keys are bare names, and a function is kept when the import is
   * "*" or the import text contains its name anywhere. For example, "format_date" keeps functions
   * named "format", "date" and "format_date".
   */
  private static MultiMap<String, PsiElement> getFunctionsFromFile(MakoNamespace namespace, PsiFile file, String importString, boolean addNamespace, boolean forCompletion) {
    MultiMap<String, PsiElement> result = new MultiMap<>();
    PyFunction[] functions = PsiTreeUtil.getChildrenOfType(file, PyFunction.class);
    if (functions != null) {
      String nameString = namespace.getName();
      if (importString == null) {
        for (PyFunction func : functions) {
          String qualifiedName;
          if (addNamespace) {
            if (forCompletion) {
              qualifiedName = nameString + ":" + func.getName();
            } else {
              qualifiedName = nameString + "." + func.getName();
            }
          }
          else {
            qualifiedName = func.getName();
          }
          result.putValue(qualifiedName, func);
        }
      }
      else {
        for (PyFunction func : functions) {
          String funcName = func.getName();
          if ("*".equals(importString) || (funcName != null && importString.contains(funcName))) {
            result.putValue(funcName, func);
          }
        }
      }
    }
    return result;
  }

  /**
   * Local and imported results go into one map, so a key present in both gets the candidates from
   * each.
   */
  public static MultiMap<String, PsiElement> getAvailableFunctions(PsiElement call) {
    MultiMap<String, PsiElement> result = getAvailableLocalFunctions(call);
    result.putAllValues(getAvailableImportedFunctions(call));
    return result;
  }

  /**
   * Inside a namespace tag, only that namespace's functions are searched, with "."-prefixed keys.
   * Elsewhere, local and imported functions are searched first and then loop or control targets.
   * In both cases a match needs exact text equality, so "utils.fmt" matches only the key
   * "utils.fmt".
   */
  public static List<ResolveResult> resolveFunctionCall(PsiElement psiElement) {
    List<ResolveResult> result = new ArrayList<>();
    MakoNamespace namespace = PsiTreeUtil.getParentOfType(psiElement, MakoNamespace.class);
    if (namespace != null) {
      for (Map.Entry<String, Collection<PsiElement>> entry : functionsFromNamespace(namespace, false, psiElement.getProject()).entrySet()) {
        String qualifiedCallName = psiElement.getText();
        if (entry.getKey().equals(qualifiedCallName)) {
          for (PsiElement element : entry.getValue()) {
            result.add(new PsiElementResolveResult(element));
          }
        }
      }
      return result;
    }
    for (Map.Entry<String, Collection<PsiElement>> entry : getAvailableFunctions(psiElement).entrySet()) {
      String qualifiedCallName = psiElement.getText();
      if (entry.getKey().equals(qualifiedCallName)) {
        for (PsiElement element : entry.getValue()) {
          result.add(new PsiElementResolveResult(element));
        }
      }
    }
    // Targets bound by enclosing control blocks, such as a for-loop variable, resolve when their
    // text equals the call text.
    for (PsiElement target : elementsFromControl(psiElement)) {
      if (target.getText().equals(psiElement.getText())) {
        result.add(new PsiElementResolveResult(target));
      }
    }
    return result;
  }

  /**
   * Walks outward through every enclosing control block, innermost first, collecting the target
   * expressions that are direct children of each block.
   */
  public static List<PyTargetExpression> elementsFromControl(PsiElement element) {
    List<PyTargetExpression> result = new ArrayList<>();
    MakoControlBlock controlBlock = PsiTreeUtil.getParentOfType(element, MakoControlBlock.class);
    while (controlBlock != null) {
      List<PyTargetExpression> targets = PsiTreeUtil.getChildrenOfTypeAsList(controlBlock, PyTargetExpression.class);
      result.addAll(targets);
      controlBlock = PsiTreeUtil.getParentOfType(controlBlock, MakoControlBlock.class);
    }
    return result;
  }

  /**
   * Builds a new mutable set on each call, so callers may change it freely.
   */
  public static Set<String> getDefaultNamespaces() {
    return Sets.newHashSet("self", "parent", "local", "next");
  }
}
