/*
 * Reports Gherkin steps as usages of a Python step-definition function during Find Usages. The
 * search runs inside a read action. The runnable checks that the element is a function, that a
 * Gherkin API exists for it and that it has decorators. It then asks each decorator's step
 * definition for matching steps in the search scope and passes each step to the processor.
 */
package com.jetbrains.python.gherkin;

import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.util.Processor;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.psi.PyDecoratable;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class PyBDDCustomUsageSearcher extends CustomUsageSearcher {

  @Override
  public void processElementUsages(
    @NotNull PsiElement element, @NotNull Processor<Usage> processor, @NotNull FindUsagesOptions options
  ) {
    // PSI is read while the steps are collected, so the work is wrapped in a read action.
    ApplicationManager.getApplication().runReadAction(new MyRunnable(element, processor, options.searchScope));
  }

  private static class MyRunnable implements Runnable {

    @NotNull private final PsiElement myElement;
    @NotNull private final Processor<Usage> myProcessor;
    @NotNull private final SearchScope mySearchScope;

    MyRunnable(@NotNull PsiElement element, @NotNull Processor<Usage> processor, @NotNull SearchScope searchScope) {
      myElement = element;
      myProcessor = processor;
      mySearchScope = searchScope;
    }

    @Override
    public void run() {
      if (!(myElement instanceof PyFunction)) {
        return;
      }
      final PyDecoratable function = (PyDecoratable)myElement;
      final PyGherkinApi api = PyGherkinApi.getPyGherkinApi(myElement);
      if (api == null) {
        return;
      }
      final PyDecoratorList list = function.getDecoratorList();
      if (list == null) {
        return;
      }
      final List<GherkinStep> results = new ArrayList<>();
      // A function can carry several step decorators. Steps from all of them are gathered before
      // any is reported, and decorators the API does not map to a definition are skipped.
      for (PyDecorator decorator : list.getDecorators()) {
        final PyStepDefinition stepDefinition = api.getDefinitionByDecorator(decorator);
        if (stepDefinition != null) {
          results.addAll(stepDefinition.findSteps(mySearchScope));
        }
      }
      for (PsiElement step : results) {
        myProcessor.process(new UsageInfo2UsageAdapter(new UsageInfo(step)));
      }
    }
  }
}
