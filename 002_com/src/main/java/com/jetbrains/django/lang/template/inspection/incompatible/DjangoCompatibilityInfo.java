package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptor;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.packaging.PyRequirement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains information about different django versions for a particular Django template tag
 *
 * @param <T> tag type
 */
abstract class DjangoCompatibilityInfo<T extends Jinja2Tag> {

  /**
   * These are shared minimum-version requirements for subclasses. Each one means "this version or
   * later".
   */
  protected static final PyRequirement DJANGO_1_7 = DjangoUtil.createRequirementAtLeast(1, 7);
  protected static final PyRequirement DJANGO_1_8 = DjangoUtil.createRequirementAtLeast(1, 8);
  protected static final PyRequirement DJANGO_1_9 = DjangoUtil.createRequirementAtLeast(1, 9);
  protected static final PyRequirement DJANGO_1_10 = DjangoUtil.createRequirementAtLeast(1, 10);
  protected static final PyRequirement DJANGO_1_11 = DjangoUtil.createRequirementAtLeast(1, 11);

  private final PyRequirement myRequirement;

  @NotNull
  private final Class<? extends Jinja2Tag> myTagClass;
  
  @Nullable
  private final String myMessage;

  /**
   * Construct with minimal required version and request class
   * @param requirement minimal version of Django to support the functionality
   * @param what description of problem target, it is passed into {@link DjangoBundle} as "what" parameter
   * @param tagClass request class 
   */
  protected DjangoCompatibilityInfo(@NotNull PyRequirement requirement, @Nullable String what, @NotNull Class<T> tagClass) {
    myRequirement = requirement;
    myTagClass = tagClass;
    // The message is built once, from "what" and the requirement's string form. When "what" is
    // null, getMessage throws, so such a subclass must build its own message.
    if (what != null) {
      myMessage = DjangoBundle.message("inspection.incompatible.error", what, String.format("%s", requirement));
    } else {
      myMessage = null;
    }
  }

  @NotNull
  PyRequirement getRequirement() {
    return myRequirement;
  }

  /**
   * Returns expected tag class.
   * <b>NB: check only using<code>isAssignableFrom<code> method to enable subclassing</b>
   * @return expected tag class
   */
  @NotNull
  Class<? extends Jinja2Tag> getTagClass() {
    return myTagClass;
  }

  /**
   * Callback for version comparison result, returns problem descriptor if needed
   *
   * @param isVersionGreater is current version greater or equal to expected
   * @param tag tag instance
   * @param inspectionManager manager instance
   * @return problem descriptor if needed or null otherwise
   */
  @Nullable
  abstract ProblemDescriptor processVersion(boolean isVersionGreater, @NotNull T tag, @NotNull InspectionManager inspectionManager);
  
  /**
   * Generates standard {@link DjangoBundle} message for inspection based on {@code what} and string representation of {@link PyRequirement}
   *
   * @return message for inspection
   */
  @NotNull
  protected final String getMessage() {
    // Fails fast if the subclass did not supply "what", instead of returning a null message.
    if (myMessage == null) {
      throw new IllegalStateException("'what' not provided, can't use this API");
    }
    return myMessage;
  }
}
