/*
 * Flags each block tag whose name was already seen earlier in the same visitor pass. The first
 * occurrence of a name is recorded and every later one is reported on its own tag.
 */
package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Tag block names must be unique
 */
public class DuplicatedBlockNamesInspection extends LocalInspectionTool {
  @Nls
  @NotNull
  @Override
  public String getGroupDisplayName() {
    return DjangoBundle.message("django");
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return DjangoBundle.message("INSP.NAME.duplicated.block.names");
  }

  @NotNull
  @Override
  public String getShortName() {
    return "DuplicatedBlockNamesInspection";
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new Visitor(holder);
  }

  private static class Visitor extends DjangoProblemHolderVisitor {

    /**
     * Names seen so far. buildVisitor creates a fresh Visitor each time, so this set starts empty
     * for each pass.
     */
    private final Set<String> myNames = new HashSet<String>();

    public Visitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitBlockTag(final Jinja2BlockTag blockTag) {
      final String name = blockTag.getBlockName();
      // The first occurrence wins. Given two blocks named "content", only the second is reported,
      // and a third would be reported as well.
      if (myNames.contains(name)) {
        registerProblem(blockTag, DjangoBundle.message("INSP.NAME.name.$0.is.duplicated", name));
      }
      else {
        myNames.add(name);
      }
    }
  }
}
