/*
 * Checks every Django template tag against a fixed list of version rules and reports features the
 * project's Django version does not support. For each tag the visitor picks the rules whose tag
 * class fits, asks the version obtainer whether the project meets that rule's requirement, and
 * passes the answer to the rule's processVersion. Any non-null descriptor goes into the shared
 * problem list inherited from DjangoInspectionVisitorAdapter.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.inspection.DjangoInspectionVisitorAdapter;
import com.jetbrains.django.lang.template.inspection.DjangoLocalInspectionTool;
import com.jetbrains.django.lang.template.tags.DjangoTag;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoIncompatibleInspection extends DjangoLocalInspectionTool {

  /**
   * Every tag is tested against all five rules, so one tag can produce several problems.
   */
  private static final List<DjangoCompatibilityInfo<?>> COMPATIBILITY_INFOS =
    Arrays.asList(new DjangoUrlParamCompatibilityInfo(),
                  new DjangoBlockTransTrimmedCompatibilityInfo(),
                  new DjangoBlockTransAsVarCompatibilityInfo(),
                  new DjangoNowAsCompatibilityInfo(),
                  new DjangoIfIsCompatibilityInfo());

  @NotNull
  private final DjangoVersionObtainer myVersionObtainer;

  public DjangoIncompatibleInspection() {
    this(new DjangoVersionObtainer());
  }

  /**
   * Lets a different version source be supplied in place of the default obtainer.
   */
  public DjangoIncompatibleInspection(@NotNull DjangoVersionObtainer versionObtainer) {
    myVersionObtainer = versionObtainer;
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return DjangoBundle.message("inspection.incompatible.display-name");
  }

  @Override
  protected PsiElementVisitor createInspectionVisitor(InspectionManager manager) {
    return new DjangoIncompatibleVisitor(manager);
  }

  /**
   * Non-static so it can reach myVersionObtainer; myProblems and myManager come from the adapter.
   */
  private final class DjangoIncompatibleVisitor extends DjangoInspectionVisitorAdapter {

    private DjangoIncompatibleVisitor(@NotNull InspectionManager manager) {
      super(manager);
    }

    @Override
    public void visitTag(@NotNull DjangoTag djangoTag) {
      for (DjangoCompatibilityInfo<?> info : COMPATIBILITY_INFOS) {
        // isAssignableFrom also accepts subclasses, so a rule declared for DjangoTag sees every
        // tag.
        if (info.getTagClass().isAssignableFrom(djangoTag.getClass())) {
          // Null means the version could not be determined; that rule is then skipped silently
          // rather than reported.
          @Nullable final Boolean isVersionGreater = myVersionObtainer.getIsDjangoVersionOrMore(info.getRequirement(), djangoTag);
          if (isVersionGreater == null) {
            continue;
          }

          final ProblemDescriptor descriptor = processVersionSafely(djangoTag, info, isVersionGreater);
          if (descriptor != null) {
            myProblems.add(descriptor);
          }
        }
      }
    }

    /**
     * wrapper of {@link DjangoCompatibilityInfo#processVersion(boolean, DjangoTag, InspectionManager)} with type check
     * for that reason it uses erasures
     *
     * @param djangoTag tag instance
     * @param info compatibility info instance (erased)
     * @param isVersionGreater is current version greater or equal to expected
     * @return validation result
     */
    @Nullable
    private ProblemDescriptor processVersionSafely(@NotNull DjangoTag djangoTag, @NotNull DjangoCompatibilityInfo<? extends DjangoTag> info,
                                                   boolean isVersionGreater) {
      // Repeats the caller's class check, but only runs when assertions are enabled.
      assert info.getTagClass().isAssignableFrom(djangoTag.getClass()) : "bad django tag type";

      // The cast is sound only because the class check above guarantees the tag is an instance of
      // the rule's tag class.
      @SuppressWarnings("unchecked")
      final DjangoCompatibilityInfo<DjangoTag> saveInfo = (DjangoCompatibilityInfo<DjangoTag>)info;
      return saveInfo.processVersion(isVersionGreater, djangoTag, myManager);
    }
  }
}
