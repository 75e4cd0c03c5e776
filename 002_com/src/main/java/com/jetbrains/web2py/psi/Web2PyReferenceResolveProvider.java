/*
 * Adds resolve targets for unqualified names in web2py code, imitating names that the framework
 * puts into scope. Files outside a "modules" directory get matches from several places. These are
 * gluon's dal.py (for the listed database names only), gluon's __init__.py, and every other Python
 * file in the application's "models" directory. Each match becomes a rated result. An empty list
 * means no web2py-specific target was found.
 */
package com.jetbrains.web2py.psi;

import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.references.PyReferenceImpl;
import com.jetbrains.python.psi.resolve.PyReferenceResolveProvider;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Web2PyReferenceResolveProvider implements PyReferenceResolveProvider {

  /**
   * Only these names are also looked up in dal.py; any other name skips that file.
   */
  private final static Set<String> ourDBGlobals =
    ImmutableSet.<String>builder().add("SQLField").add("SQLTable").add("SQLXorable").add("SQLQuery").add("SQLSet").add("SQLRows").add("SQLStorage").add("GQLDB").add("SQLDB").build();

  @Override
  @NotNull
  public List<RatedResolveResult> resolveName(@NotNull PyQualifiedExpression element, @NotNull TypeEvalContext context) {
    final List<RatedResolveResult> result = new ArrayList<>();
    final Project project = element.getProject();
    // Projects that are neither a web2py project nor a web2py application get no extra targets.
    if (!Web2PyUtils.isWeb2PyProject(project) && !Web2PyUtils.isWeb2PyApp(project)) return result;
    PsiFile file = element.getContainingFile();
    PsiDirectory directory = file.getContainingDirectory();
    // Files located directly in a directory named "modules" get no framework names added.
    if (directory != null && "modules".equals(directory.getName())) return result;
    String referencedName = element.getReferencedName();
    // The name "globals" is never resolved here.
    if ("globals".equals(referencedName)) return result;
    VirtualFile gluon = Web2PyUtils.findGluon(project);
    // If no gluon directory is found, dal.py and __init__.py are skipped, but the models lookup
    // below still runs.
    if (gluon != null) {
      if (ourDBGlobals.contains(referencedName)) {
        VirtualFile dalFile = gluon.findChild("dal.py");
        if (dalFile != null) {
          PsiFile psiFile = PsiManager.getInstance(project).findFile(dalFile);
          if (psiFile instanceof PyFile) {
            // getElementNamed searches the top-level names of dal.py for the referenced name.
            PsiElement resultElement = ((PyFile)psiFile).getElementNamed(referencedName);
            if (resultElement != null) {
              result.add(new RatedResolveResult(PyReferenceImpl.getRate(resultElement, context), resultElement));
            }
          }
        }
      }
      // __init__.py is searched for every name, so a database name defined in both files yields
      // two results: first the dal.py one, then the __init__.py one.
      PsiDirectory gluonDirectory = PsiManager.getInstance(project).findDirectory(gluon);
      PsiFile initFile = null;
      if (gluonDirectory != null) {
        initFile = gluonDirectory.findFile("__init__.py");
      }
      if (initFile instanceof PyFile) {
        PsiElement resultElement = ((PyFile)initFile).getElementNamed(referencedName);
        if (resultElement != null) {
          result.add(new RatedResolveResult(PyReferenceImpl.getRate(resultElement, context), resultElement));
        }
      }
    }
    // Model lookup runs even when gluon is missing, and its results are appended after any gluon
    // results.
    PsiDirectory applicationBase = Web2PyUtils.getApplicationBase(file);
    if (applicationBase != null) {
      PsiDirectory models = applicationBase.findSubdirectory("models");
      if (models != null) {
        final PsiFile[] files = models.getFiles();
        for (PsiFile f: files) {
           // The current file is skipped so that its own definitions are not added again as
           // framework-provided names.
           if (f.equals(file)) continue;
           if (f instanceof PyFile) {
            PsiElement resultElement = ((PyFile)f).getElementNamed(referencedName);
            if (resultElement != null) {
              // Each model file defining the name contributes one result, in the order returned by
              // getFiles.
              result.add(new RatedResolveResult(PyReferenceImpl.getRate(resultElement, context), resultElement));
            }
          }
        }
      }
    }
    return result;
  }
}
