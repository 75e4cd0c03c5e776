/*
 * Rewrites old pagination variable names in one Django template into member expressions, for
 * example `page` becomes `page_obj.number`. findUsages walks the template file with a recursive
 * visitor and collects each bare variable reference whose name is a key of the static map. It
 * wraps those references as usages and caches them on first use. doRun hands control to the base
 * processor only when there is at least one usage, with usage preview switched on.
 * performRefactoring then replaces each reference with a member expression built from its mapped
 * text.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.Maps;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewBundle;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.jinja2.template.DjangoTemplateRecursiveVisitor;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Refactoring processor for replacing old variables in Django templates with their new member expressions.
 */
public class DjangoTemplateVariablesMigrateProcessor extends BaseRefactoringProcessor {
  private static final Logger LOG = Logger.getInstance(DjangoTemplateVariablesMigrateProcessor.class.getName());
  /**
   * Maps each old variable name to the text of its replacement expression. The visitor only keeps
   * references whose names are keys here, so the lookup in performRefactoring always finds a
   * value.
   */
  private static final Map<String, String> VARIABLES_TO_RENAME = Maps.newHashMap();

  static {
    VARIABLES_TO_RENAME.put("first_on_page", "page_obj.start_index");
    VARIABLES_TO_RENAME.put("has_next", "page_obj.has_next");
    VARIABLES_TO_RENAME.put("has_previous", "page_obj.has_previous");
    VARIABLES_TO_RENAME.put("last_on_page", "page_obj.end_index");
    VARIABLES_TO_RENAME.put("next", "page_obj.next_page_number");
    VARIABLES_TO_RENAME.put("page_range", "paginator.page_range");
    VARIABLES_TO_RENAME.put("page", "page_obj.number");
    VARIABLES_TO_RENAME.put("pages", "paginator.num_pages");
    VARIABLES_TO_RENAME.put("previous", "page_obj.previous_page_number");
  }

  @NotNull
  private DjangoTemplateFileImpl myTemplateFile;
  /**
   * Stays null until the first findUsages call, which fills it; later calls return the same array.
   */
  private UsageInfo[] myUsagesCache = null;

  public DjangoTemplateVariablesMigrateProcessor(final Project project, @NotNull DjangoTemplateFileImpl templateFile) {
    super(project);
    myTemplateFile = templateFile;
    // Asks the base processor to show the found references for preview before anything is changed.
    setPreviewUsages(true);
  }

  @NotNull
  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new DjangoTemplateVariablesMigrateUsageViewDescriptor(myTemplateFile, usages);
  }

  @Override
  protected void doRun() {
    UsageInfo[] usages = findUsages();
    // If the template has no old variables, nothing is run at all.
    if (usages.length > 0) {
      super.doRun();
    }
  }

  @Override
  protected UsageInfo @NotNull [] findUsages() {
    if (myUsagesCache == null) {
      myUsagesCache = doFindUsages();
    }
    return myUsagesCache;
  }

  private UsageInfo[] doFindUsages() {
    DjangoTemplateVariableReferenceVisitor visitor = new DjangoTemplateVariableReferenceVisitor();
    myTemplateFile.accept(visitor);
    // The array is sized to exactly the number of collected references, so map2Array fills every
    // slot with one usage per reference.
    UsageInfo[] result = new UsageInfo[visitor.myVariableReferences.size()];
    return ContainerUtil.map2Array(visitor.myVariableReferences, result, ref -> new UsageInfo(ref));
  }

  @Override
  protected void refreshElements(PsiElement @NotNull [] elements) {
    // The descriptor reports only the template file, so a refreshed file is accepted only when it
    // is the single element given.
    if (elements.length == 1 && elements[0] instanceof DjangoTemplateFileImpl) {
      myTemplateFile = (DjangoTemplateFileImpl) elements[0];
    }
  }

  @Override
  protected void performRefactoring(UsageInfo @NotNull [] usages) {
    for (UsageInfo usage : usages) {
      // This cast holds because doFindUsages builds every usage from a
      // Jinja2VariableReferenceImpl.
      Jinja2VariableReferenceImpl ref = (Jinja2VariableReferenceImpl) usage.getElement();
      // For example, a reference named `next` is replaced by a generated expression for
      // `page_obj.next_page_number`.
      ref.replace(DjangoTemplateElementGenerator
          .getInstance(myProject)
          .createMemberExpression(VARIABLES_TO_RENAME.get(ref.getName())));
    }
  }

  @NotNull
  @Override
  protected String getCommandName() {
    return DjangoBundle.message("django.command.name.migrate.variables.in.django.template.file");
  }

  private static class DjangoTemplateVariableReferenceVisitor extends DjangoTemplateRecursiveVisitor {
    private final List<Jinja2VariableReferenceImpl> myVariableReferences = new ArrayList<>();

    @Override
    public void visitVariableReference(Jinja2VariableReferenceImpl ref) {
      // A reference whose parent is a member expression is left alone, so only standalone variable
      // names are migrated.
      if (ref.getParent() instanceof Jinja2MemberExpressionImpl) {
        // skip member expression
        return;
      }
      if (VARIABLES_TO_RENAME.containsKey(ref.getName())) {
        myVariableReferences.add(ref);
      }
    }
  }

  public static class DjangoTemplateVariablesMigrateUsageViewDescriptor implements UsageViewDescriptor {
    private final DjangoTemplateFileImpl myTemplateFile;
    private final UsageInfo[] myUsageInfos;

    public DjangoTemplateVariablesMigrateUsageViewDescriptor(DjangoTemplateFileImpl templateFile, UsageInfo[] usageInfos) {
      myTemplateFile = templateFile;
      myUsageInfos = usageInfos;
    }

    @Override
    public PsiElement @NotNull [] getElements() {
      // The template file is the only processed element shown in the usage view.
      return new PsiElement[]{myTemplateFile};
    }

    @Override
    public String getProcessedElementsHeader() {
      return DjangoBundle.message("header.variable.reference");
    }

    @NotNull
    @Override
    public String getCodeReferencesText(int usagesCount, int filesCount) {
      return UsageViewBundle.getReferencesString(usagesCount, filesCount);
    }
  }
}
