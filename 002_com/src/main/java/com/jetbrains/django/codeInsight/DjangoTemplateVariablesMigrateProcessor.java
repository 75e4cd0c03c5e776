/*
 * Rewrites references to old pagination variable names in one Django template file into dotted
 * member expressions on page_obj or paginator. findUsages walks the file once with a recursive
 * visitor, caches the matching references as usages, and doRun starts the base refactoring only
 * when at least one usage exists. performRefactoring swaps each reference for a member expression
 * built from the rename table. The nested descriptor presents the template file as the processed
 * element when usages are previewed.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.Lists;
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
import com.jetbrains.django.lang.template.DjangoTemplateRecursiveVisitor;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateVariablesMigrateProcessor extends BaseRefactoringProcessor {
  private static final Logger LOG = Logger.getInstance(DjangoTemplateVariablesMigrateProcessor.class.getName());

  /**
   * Keys are matched against a reference's name; values are dotted text passed to the element
   * generator to build the replacement, so a reference named "next" becomes
   * page_obj.next_page_number.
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
   * Filled by the first findUsages call and never reset, so every later call returns the same
   * array.
   */
  private UsageInfo[] myUsagesCache = null;

  public DjangoTemplateVariablesMigrateProcessor(Project project, @NotNull DjangoTemplateFileImpl templateFile) {
    super(project);
    myTemplateFile = templateFile;
    // Asks the base processor to show the found usages for preview before changing the file.
    setPreviewUsages(true);
  }

  @NotNull
  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(@NotNull UsageInfo[] usages) {
    final DjangoTemplateVariablesMigrateUsageViewDescriptor descriptor =
      new DjangoTemplateVariablesMigrateUsageViewDescriptor(myTemplateFile, usages);
    return descriptor;
  }

  @Override
  protected void doRun() {
    // Searching here means a template with none of the old names never starts the base run; the
    // cached result is reused by any later findUsages call.
    UsageInfo[] usages = findUsages();
    if (usages.length > 0) {
      super.doRun();
    }
  }

  @NotNull
  @Override
  protected UsageInfo[] findUsages() {
    if (myUsagesCache == null) {
      myUsagesCache = doFindUsages();
    }
    return myUsagesCache;
  }

  private UsageInfo[] doFindUsages() {
    DjangoTemplateVariableReferenceVisitor visitor = new DjangoTemplateVariableReferenceVisitor();
    myTemplateFile.accept(visitor);
    // The array is sized to the list, so map2Array fills it in visit order with one UsageInfo per
    // collected reference.
    UsageInfo[] result = new UsageInfo[visitor.myVariableReferences.size()];
    ContainerUtil.map2Array(visitor.myVariableReferences, result, reference -> new UsageInfo(reference));
    return result;
  }

  @Override
  protected void refreshElements(@NotNull PsiElement[] elements) {
    // Only a single template file is taken as the new target; any other array leaves the current
    // file in place.
    if (elements.length == 1 && elements[0] instanceof DjangoTemplateFileImpl) {
      myTemplateFile = (DjangoTemplateFileImpl)elements[0];
    }
  }

  @Override
  protected void performRefactoring(@NotNull UsageInfo[] usages) {
    for (UsageInfo usage : usages) {
      // The cast holds because every usage was built from a DjangoVariableReferenceImpl in
      // doFindUsages, and the name was a map key when collected, so the lookup finds a target such
      // as "paginator.num_pages" for "pages".
      DjangoVariableReferenceImpl var = (DjangoVariableReferenceImpl)usage.getElement();
      var.replace(DjangoTemplateElementGenerator.getInstance(myProject).createMemberExpression(VARIABLES_TO_RENAME.get(var.getName())));
    }
  }

  @NotNull
  @Override
  protected String getCommandName() {
    return "Migrate variables in django template file";
  }

  /**
   * Supplies the preview with the template file and the usages found in it.
   */
  public static class DjangoTemplateVariablesMigrateUsageViewDescriptor implements UsageViewDescriptor {
    private final DjangoTemplateFileImpl myTemplateFile;
    private final UsageInfo[] myUsageInfos;

    public DjangoTemplateVariablesMigrateUsageViewDescriptor(DjangoTemplateFileImpl templateFile, UsageInfo[] usageInfos) {
      myTemplateFile = templateFile;
      myUsageInfos = usageInfos;
    }


    @NotNull
    @Override
    public PsiElement[] getElements() {
      // The template file is the only element listed as being processed.
      final PsiElement[] elements = new PsiElement[1];
      elements[0] = myTemplateFile;
      return elements;
    }

    @Override
    public String getProcessedElementsHeader() {
      return "Variable reference";
    }

    @Override
    public String getCodeReferencesText(int usagesCount, int filesCount) {
      return UsageViewBundle.getReferencesString(usagesCount, filesCount);
    }


    @Nullable
    @Override
    public String getCommentReferencesText(int usagesCount, int filesCount) {
      // Returning null gives comment references no separate text.
      return null;
    }
  }

  /**
   * Gathers candidate references in traversal order during a single accept call on the template
   * file.
   */
  private static class DjangoTemplateVariableReferenceVisitor extends DjangoTemplateRecursiveVisitor {
    private final List<DjangoVariableReferenceImpl> myVariableReferences = Lists.newArrayList();

    @Override
    public void visitVariableReference(DjangoVariableReferenceImpl variableReference) {
      // Checked before the name test, so a matching name whose parent is a member expression is
      // never collected.
      if (variableReference.getParent() instanceof DjangoMemberExpressionImpl) {
        return; // references inside member expressions are left as they are
      }
      if (VARIABLES_TO_RENAME.containsKey(variableReference.getName())) {
        myVariableReferences.add(variableReference);
      }
    }
  }
}
