/*
 * Checks that the name written in an endblock tag matches the name its reference reports for the
 * block being closed. The visitor reacts only to tag names and finds the block name inside the
 * enclosing tag element. A mismatch is reported on the block name.
 */
package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.impl.Jinja2BlockNameImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2TagNameImpl;
import com.jetbrains.jinja2.ref.Jinja2BlockNameReference;
import com.jetbrains.django.ui.DjangoBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EndBlockNamesInspection extends LocalInspectionTool {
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
    return DjangoBundle.message("inspection.end-block-name.display-name");
  }

  @NotNull
  @Override
  public String getShortName() {
    return "EndBlockNamesInspection";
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
    public Visitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitDjangoTagName(Jinja2TagNameImpl tagName) {
      // All other tag names are ignored, including the opening block tag.
      if ("endblock".equals(tagName.getTagName())) {
        // The visitor sees the tag-name element, so it climbs to the enclosing tag element and
        // then searches that element's subtree for the block name.
        DjangoTagElementImpl djangoTagElement = PsiTreeUtil.getParentOfType(tagName, DjangoTagElementImpl.class);
        Jinja2BlockNameImpl blockName = PsiTreeUtil.findChildOfType(djangoTagElement, Jinja2BlockNameImpl.class);
        // An endblock written without a name has nothing to compare and is accepted.
        if (blockName != null) {
          Jinja2BlockNameReference ref = blockName.getReference();
          if (ref != null) {
            String name = ref.getOpenBlockCandidateName();
            // When the reference cannot name an open block, no comparison is possible, so nothing
            // is reported.
            if (name != null) {
              // For example, a block named content closed by an endblock naming sidebar is
              // reported, while an endblock naming content passes.
              if (!name.equals(blockName.getName())) {
                registerProblem(blockName, "End block name doesn't match.");
              }
            }
          }
        }
      }
    }
  }
}
