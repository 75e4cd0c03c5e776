/*
 * Reports two GQL restrictions on inequality filters: a WHERE clause may compare only one property
 * with an inequality, and with ORDER BY the first sort property must be that inequality property.
 * GqlQueryVisitor routes WHERE properties and whole queries to the two checks. The first
 * inequality property seen is kept in a field that is never reset, so it carries over every query
 * visited by one checker.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.appengine.lang.gql.psi.GqlCompare;
import com.jetbrains.appengine.lang.gql.psi.GqlOrder;
import com.jetbrains.appengine.lang.gql.psi.GqlProperty;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;
import com.jetbrains.appengine.ui.AppEngineBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class RestrictedQueryInspection extends AppEngineInspection {
  @Nls
  @NotNull
  public String getDisplayName() {
    final String s = AppEngineBundle.message("restricted-query-inspection-name");
    return s;
  }

  @Override
  @NotNull
  public String getShortName() {
    return "Query_restricted";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    GqlQueryRestrictionChecker queryChecker = new GqlQueryRestrictionChecker(holder);
    return queryChecker;
  }


  private static class GqlQueryRestrictionChecker extends GqlQueryVisitor {
    private final ProblemsHolder myHolder;
    /**
     * First property seen in a non-equality comparison; null until one appears.
     */
    private String myInequalityProperty;

    private GqlQueryRestrictionChecker(ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitWhereProperty(GqlProperty prop) {
      checkInequalityOneProperty(prop);
    }

    private void checkInequalityOneProperty(GqlProperty prop) {
      final PsiElement parent = prop.getParent();
      // A property whose parent is not a comparison is ignored.
      if (!(parent instanceof GqlCompare)) {
        return;
      }
      GqlCompare compare = (GqlCompare)parent;
      if (!compare.isEqual()) {
        // For example, a < 1 followed by b > 2 reports b and names a. A later inequality on a
        // itself only stores the same name again.
        if (myInequalityProperty != null && !myInequalityProperty.equals(prop.getPropertyName())) {
          final String msg = AppEngineBundle.message("query-error.many-inequality-props", myInequalityProperty);
          myHolder.registerProblem(prop, msg);
        }
        else {
          myInequalityProperty = prop.getPropertyName();
        }
      }
    }

    @Override
    public void visitQuery(final GqlQuery query) {
      checkFirstOrderInequality(query);
    }

    private void checkFirstOrderInequality(final GqlQuery query) {
      GqlOrder order = query.getOrderBy();
      if (order == null) return;
      String inequalityProperty = null;
      // Only the first non-equality condition, in the order getConditions returns them, is
      // compared with the sort order.
      for (GqlCompare cond : query.getConditions()) {
        if (!cond.isEqual()) {
          inequalityProperty = cond.getProperty();
          break;
        }
      }
      // For example, WHERE a > 1 ORDER BY b is reported on the ORDER BY and names a. A query with
      // only equality conditions is never reported here.
      if (inequalityProperty != null && !inequalityProperty.equals(order.getFirstProperty())) {
        final String msg = AppEngineBundle.message("query-error.sort-inequality-first", inequalityProperty);
        myHolder.registerProblem(order, msg);
      }
    }

  }
}
