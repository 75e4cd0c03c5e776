/*
 * Reports each GQL query whose needed index, as computed by GqlQueryIndexManager, is not among the
 * indexes known for the query's module, and offers GenerateIndexQuickFix with that index.
 * buildVisitor makes a fresh checker for every pass. The checker looks up each module's index set
 * once and reuses it for later queries in the same pass.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.appengine.index.GqlQueryIndexManager;
import com.jetbrains.appengine.index.QueryIndex;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;
import com.jetbrains.appengine.ui.AppEngineBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class IndexRequiredQueryInspection extends AppEngineInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    final String s = AppEngineBundle.message("query-inspection-name");
    return s;
  }

  @Override
  @NotNull
  public String getShortName() {
    // Fixed identifier for the inspection, separate from the localized display name above.
    return "Query_index_required";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // A new checker per call means the per-module index cache lives only as long as this one
    // visitor.
    GqlQueryChecker queryChecker = new GqlQueryChecker(holder);
    return queryChecker;
  }

  private static class GqlQueryChecker extends PsiElementVisitor {
    private final ProblemsHolder myHolder;
    // indexes are looked up once per module and reused for the rest of the pass
    private final Map<Module, Set<QueryIndex>> myIndexesByModule = new HashMap<Module, Set<QueryIndex>>();

    private GqlQueryChecker(ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitElement(final PsiElement element) {
      // A query is checked without being handed to the base visitor; other elements fall through
      // to it.
      if (element instanceof GqlQuery) {
        checkQuery((GqlQuery)element);
      }
      else {
        super.visitElement(element);
      }
    }

    private void checkQuery(GqlQuery query) {
      final Module module = ModuleUtil.findModuleForPsiElement(query);
      // An element outside any module has no index set to compare with, so it is skipped.
      if (module == null) {
        return;
      }

      final Set<QueryIndex> indexes = getIndexes(module);
      final QueryIndex index = GqlQueryIndexManager.getIndex(query);
      // A query for which no index is computed (null) is never reported. A null index set makes
      // every needed index count as missing.
      if ((index != null) && (indexes == null || !indexes.contains(index))) {
        final GenerateIndexQuickFix fix = new GenerateIndexQuickFix(ModuleUtil.findModuleForPsiElement(query), index);
        myHolder.registerProblem(query, AppEngineBundle.message("query-inspection-error-msg"),
                                 ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fix);
      }
    }

    private Set<QueryIndex> getIndexes(final Module module) {
      // A module whose lookup returned null is stored as null, so get yields null again and the
      // lookup repeats on its next query.
      Set<QueryIndex> indexes = myIndexesByModule.get(module);
      if (indexes == null) {
        indexes = GqlQueryIndexManager.getIndexes(module);
        myIndexesByModule.put(module, indexes);
      }
      return indexes;
    }
  }
}
