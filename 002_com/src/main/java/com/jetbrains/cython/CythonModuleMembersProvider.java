/*
 * Supplies synthetic members for the module whose qualified name is exactly Cython, one per name
 * in DIRECTIVES. Every member points at the element that the module itself names _empty_decorator.
 * The two-argument overload builds a fallback type evaluation context and delegates to the
 * three-argument one. Any other module name yields an empty list.
 */
package com.jetbrains.cython;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.PyModuleMembersProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CythonModuleMembersProvider extends PyModuleMembersProvider {

  /**
   * Thirty-eight names. Their order here is the order of the returned members, and
   * infer_types.verbose stays one dotted name.
   */
  private static final String[] DIRECTIVES = new String[]{"boundscheck",
                                                          "nonecheck", "initializedcheck", "embedsignature", "locals", "auto_cpdef",
                                                          "cdivision", "cdivision_warnings", "overflowcheck",
                                                          "always_allow_keywords", "allow_none_for_extension_args", "wraparound",
                                                          "ccomplex", "callspec", "final", "internal", "profile",
                                                          "infer_types", "infer_types.verbose", "autotestdict", "language_level",
                                                          "fast_getattr", "py2_import", "set_initial_path", "warn", "optimize",
                                                          "remove_unreachable",
                                                          "control_flow", "test_assert_path_exists", "test_fail_if_path_exists",
                                                          "binding", "experimental_cpp_class_def",
                                                          "generic", "generic_contiguous", "indirect", "indirect_contiguous", "strided",
                                                          "contiguous"};

  @Override
  protected Collection<PyCustomMember> getMembersByQName(PyFile module, String qName) {
    // Gives callers that pass no context a code-insight fallback context, then reuses the main
    // overload.
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(module.getProject());
    return getMembersByQName(module, qName, context);
  }

  @NotNull
  @Override
  protected Collection<PyCustomMember> getMembersByQName(@NotNull PyFile module, @NotNull String qName, @NotNull TypeEvalContext context) {
    // The match is exact and case-sensitive, so cython or Cython.parallel gets nothing.
    if (!"Cython".equals(qName)) {
      return Collections.emptyList();
    }
    // One shared target for all directives, looked up again on each call.
    PsiElement mockElement = module.getElementNamed("_empty_decorator");
    // A new list is built per call and filled in DIRECTIVES order, giving 38 entries for the
    // Cython module.
    List<PyCustomMember> results = new ArrayList<PyCustomMember>();
    for (String key : DIRECTIVES) {
      results.add(new PyCustomMember(key, mockElement));
    }
    return results;
  }
}
