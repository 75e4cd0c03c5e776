/*
 * Runs each template tag through a fixed list of compatibility rules, each tied to a tag class and
 * a Django version requirement. For every rule whose tag class matches the visited tag, the
 * visitor asks the version obtainer whether the project's Django meets that requirement. It skips
 * the rule when the answer is unknown, and otherwise lets the rule build a problem, which is added
 * to the visitor's problem list. The obtainer can be supplied through the second constructor.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.inspection.DjangoInspectionVisitorAdapter;
import com.jetbrains.django.lang.template.inspection.DjangoLocalInspectionTool;
import com.jetbrains.jinja2.tags.Jinja2Tag;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoIncompatibleInspection extends DjangoLocalInspectionTool {
  /**
   * Rules are tried in list order; one tag can match several rules, and each may add its own
   * problem.
   */
  private static final List<DjangoCompatibilityInfo<?>> COMPATIBILITY_INFOS = Arrays.asList(
    new DjangoUrlParamCompatibilityInfo(),
    new DjangoBlockTransTrimmedCompatibilityInfo(),
    new DjangoBlockTransAsVarCompatibilityInfo(),
    new DjangoNowAsCompatibilityInfo(),
    new DjangoIfIsCompatibilityInfo()
  );

  @NotNull private final DjangoVersionObtainer myVersionObtainer;

  public DjangoIncompatibleInspection() {
    // The default obtainer reads the package list of the Python SDK of the element's module.
    this(new DjangoVersionObtainer());
  }

  public DjangoIncompatibleInspection(@NotNull final DjangoVersionObtainer versionObtainer) {
    myVersionObtainer = versionObtainer;
  }

  @Override
  protected PsiElementVisitor createInspectionVisitor(InspectionManager manager) {
    return new DjangoIncompatibleVisitor(manager);
  }


  private final class DjangoIncompatibleVisitor extends DjangoInspectionVisitorAdapter {

    private DjangoIncompatibleVisitor(@NotNull final InspectionManager manager) {
      super(manager);
    }

    @Override
    public void visitTag(@NotNull final Jinja2Tag djangoTag) {
      for (final DjangoCompatibilityInfo<?> info : COMPATIBILITY_INFOS) {
        // A rule declared for Jinja2Tag matches every tag, while the url rule matches only
        // Jinja2UrlTag and its subclasses.
        if (info.getTagClass().isAssignableFrom(djangoTag.getClass())) {
          // Tag is OK
          final Boolean isVersionGreater = myVersionObtainer.getIsDjangoVersionOrMore(info.getRequirement(), djangoTag);
          // Null comes back when the module, SDK or package list is missing, so no problem is
          // reported then.
          if (isVersionGreater == null) continue; // Can't determine version of dj
          final ProblemDescriptor descriptor = processVersionSafely(djangoTag, info, isVersionGreater);
          if (descriptor != null) {
            //Error detected
            myProblems.add(descriptor);
          }
        }
      }
    }

    /*
     Workaround for generics.
     "info" should process only tags of specific type and this is checked (runtime) beforehand
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private ProblemDescriptor processVersionSafely(@NotNull final Jinja2Tag djangoTag,
                                                   @NotNull final DjangoCompatibilityInfo<? extends Jinja2Tag> info,
                                                   final boolean isDjangoVersionGreater) {
      assert info.getTagClass().isAssignableFrom(djangoTag.getClass()) : "bad django tag type";
      // This cast is unchecked at runtime; it relies on the class test in visitTag so the rule
      // receives a tag of its declared type.
      DjangoCompatibilityInfo<Jinja2Tag> saveInfo = (DjangoCompatibilityInfo<Jinja2Tag>)info;
      return saveInfo.processVersion(isDjangoVersionGreater, djangoTag, myManager);
    }
  }
}
