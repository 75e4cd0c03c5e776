// Stand-in for the cucumber plug-in's AbstractStepDefinition: a step definition and the regular expression steps
// are matched with (java.util.regex, searched in the step's text).
package org.jetbrains.plugins.cucumber.steps;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class AbstractStepDefinition {
  private final PsiElement myElement;

  public AbstractStepDefinition(PsiElement element) {
    myElement = element;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public String getCucumberRegex() {
    return getCucumberRegexFromElement(myElement);
  }

  protected abstract String getCucumberRegexFromElement(PsiElement element);

  public boolean matches(String stepName) {
    String regex = getCucumberRegex();
    if (regex == null) return false;
    try {
      return Pattern.compile(regex).matcher(stepName).find();
    }
    catch (PatternSyntaxException e) {
      return false;
    }
  }

  public boolean supportsStep(PsiElement step) {
    return true;
  }

  public boolean supportsRename(String newName) {
    return true;
  }

  /** The steps of the Gherkin files in the scope (under the project folder) this definition matches. */
  public Collection<GherkinStep> findSteps(SearchScope searchScope) {
    List<GherkinStep> result = new ArrayList<>();
    Project project = myElement.getProject();
    VirtualFile base = project.getBaseDir();
    if (base == null) return result;
    VfsUtilCore.processFilesRecursively(base, file -> {
      if (file.isDirectory() || searchScope instanceof GlobalSearchScope && !((GlobalSearchScope)searchScope).contains(file)) return true;
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (!(psiFile instanceof GherkinFile)) return true;
      for (GherkinStep step : PsiTreeUtil.findChildrenOfType(psiFile, GherkinStep.class)) {
        if (step.getStepName() != null && matches(step.getStepName()) && supportsStep(step)) result.add(step);
      }
      return true;
    });
    return result;
  }
}
