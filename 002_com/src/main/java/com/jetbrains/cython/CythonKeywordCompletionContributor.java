/*
 * Registers Cython keyword completions. The constructor binds each keyword group to a PSI pattern.
 * At completion time the base contributor runs every provider whose pattern matches the caret
 * element, so several groups can be offered together. Every pattern requires a CythonFile and then
 * adds checks on line position, enclosing statements or the preceding leaf. Each provider turns
 * its words into Python lookup elements, each decorated with a tail that is inserted after the
 * chosen word.
 */
package com.jetbrains.cython;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.TailTypeDecorator;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.parser.CythonTokenTypes;
import com.jetbrains.cython.psi.CythonCdefBlock;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonFusedType;
import com.jetbrains.cython.psi.CythonNameDecl;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.python.codeInsight.completion.PythonLookupElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyForStatement;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyIfStatement;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyTryExceptStatement;
import com.jetbrains.python.psi.PyWhileStatement;
import com.jetbrains.python.psi.PyWithStatement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.not;
import static com.intellij.patterns.StandardPatterns.or;
import static com.jetbrains.cython.CythonNames.*;
import static com.jetbrains.python.codeInsight.completion.PyKeywordCompletionContributor.AFTER_QUALIFIER;
import static com.jetbrains.python.codeInsight.completion.PyKeywordCompletionContributor.FIRST_ON_LINE;
import static com.jetbrains.python.codeInsight.completion.PyKeywordCompletionContributor.IN_FROM_IMPORT_AFTER_REF;

public class CythonKeywordCompletionContributor extends CompletionContributor {
  /**
   * Every registration below ANDs this in, so none of these keywords reaches plain Python files.
   */
  private static final ElementPattern IN_CYTHON_FILE = psiElement().inFile(psiElement(CythonFile.class));
  /**
   * Matched by token type, while visibility modifiers and api are matched by leaf text.
   */
  private static final TokenSet CDEF_KEYWORDS = TokenSet.create(CythonTokenTypes.CDEF_KEYWORD, CythonTokenTypes.CPDEF_KEYWORD);

  /**
   * Providers are independent, so at the start of a top-level line cimport, include, ctypedef,
   * cdef, cpdef, DEF, IF, ELIF and ELSE are all offered at once.
   */
  public CythonKeywordCompletionContributor() {
    addToplevelImports();
    addToplevelTypedef();
    addCdefs();
    addMacros();
    addKeywordsAfterCdef();
    addKeywordsInsideNameDecl();
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    super.fillCompletionVariants(parameters, result);
  }

  private void addToplevelImports() {
    // Top-level only: any enclosing compound statement, such as a def, class, if or struct,
    // suppresses cimport and include.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .andNot(inCompoundStatements())
             .and(FIRST_ON_LINE),
           variants(TailType.SPACE,
                    set(CIMPORT_KEYWORD, INCLUDE_KEYWORD)
           ));

    // A second place for cimport, gated by the Python contributor's from-import patterns instead
    // of by line start.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(IN_FROM_IMPORT_AFTER_REF)
             .andNot(AFTER_QUALIFIER),
           variants(TailType.SPACE, set(CIMPORT_KEYWORD)));
  }

  private void addToplevelTypedef() {
    // Same top-level gate as cimport, so ctypedef is not offered inside any block that
    // isCompoundStatement recognises.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .andNot(inCompoundStatements())
             .and(FIRST_ON_LINE),
           variants(TailType.SPACE, set(CTYPEDEF_KEYWORD)));
  }

  private void addCdefs() {
    // Offered at top level, or when the nearest enclosing compound statement is a function or
    // Cython class. A line directly in a def body matches, but one inside an if within that def
    // stops at the if and fails.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(or(inCompoundStatements(PyFunction.class, CythonClass.class),
                     not(inCompoundStatements())))
             .and(FIRST_ON_LINE),
           variants(TailType.SPACE, set(CDEF_KEYWORD, CPDEF_KEYWORD)));
  }

  private void addMacros() {
    // No compound-statement check here, so the macro words appear at the start of any line,
    // however deeply nested.
    final ElementPattern<PsiElement> place = psiElement().and(IN_CYTHON_FILE).and(FIRST_ON_LINE);
    // DEF gets a space, IF and ELIF get no tail, and ELSE gets the case-colon tail, so accepting
    // ELSE also inserts its colon.
    extend(CompletionType.BASIC, place, variants(TailType.SPACE, set(UPPER_DEF_KEYWORD)));
    extend(CompletionType.BASIC, place, variants(TailType.NONE, set(UPPER_IF_KEYWORD, UPPER_ELIF_KEYWORD)));
    extend(CompletionType.BASIC, place, variants(TailType.CASE_COLON, set(UPPER_ELSE_KEYWORD)));
  }

  private void addKeywordsAfterCdef() {
    // Whitespace is skipped, so after cdef or cpdef followed by spaces, extern, public and
    // readonly are offered.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(psiElement().afterLeafSkipping(psiElement().whitespace(), psiElement().withElementType(CDEF_KEYWORDS))), // after cdef
           variants(TailType.SPACE, VISIBILITY_MODIFIERS));

    // api may follow cdef directly or a modifier. The text check accepts any leaf reading extern,
    // public or readonly, not only one preceded by cdef.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(psiElement().afterLeafSkipping(psiElement().whitespace(),
                                                 or(psiElement().withElementType(CDEF_KEYWORDS),
                                                    withText(VISIBILITY_MODIFIERS)))), // after cdef public
           variants(TailType.SPACE, set(API)));

    // The accepted preceding leaf widens again, so struct, union, enum, packed and class follow
    // cdef, a modifier or api alike.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(psiElement().afterLeafSkipping(psiElement().whitespace(),
                                                 or(psiElement().withElementType(CDEF_KEYWORDS),
                                                    withText(VISIBILITY_MODIFIERS),
                                                    psiElement().withText(API)))), // after cdef public api
           variants(TailType.SPACE,
                    set(STRUCT,
                        UNION,
                        ENUM,
                        PACKED,
                        CLASS_KEYWORD)));

    // Matched on the preceding leaf's text alone, giving the from in cdef extern from.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .and(psiElement()
                    .afterLeafSkipping(psiElement().whitespace(), withText(set(EXTERN)))),
           variants(TailType.SPACE, set(FROM_KEYWORD)));
  }

  private void addKeywordsInsideNameDecl() {
    // Offered anywhere inside a name declaration, not only at its start.
    extend(CompletionType.BASIC,
           psiElement()
             .and(IN_CYTHON_FILE)
             .inside(CythonNameDecl.class),
           variants(TailType.SPACE, CALLING_CONVENTIONS));
  }

  /**
   * Duplicates collapse into one entry and the first-seen order is kept.
   */
  private static <T> ImmutableSet<T> set(T... xs) {
    return ImmutableSet.copyOf(xs);
  }

  private static ElementPattern<Object> withText(final Collection<String> names) {
    // Accepts only PSI elements whose whole text is one of the names. Because isClassAcceptable
    // returns true, no element class is ruled out in advance.
    return new FilterPattern(new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        return (element instanceof PsiElement) && names.contains(((PsiElement)element).getText());
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    });
  }

  private static boolean isCompoundStatement(PsiElement stmt) {
    return stmt instanceof PyIfStatement
           || stmt instanceof PyWhileStatement
           || stmt instanceof PyForStatement
           || stmt instanceof PyTryExceptStatement
           || stmt instanceof PyWithStatement
           || stmt instanceof PyFunction
           || stmt instanceof PyClass
           || stmt instanceof CythonStructOrUnion
           || stmt instanceof CythonCdefBlock
           || stmt instanceof CythonEnum
           || stmt instanceof CythonFusedType;
  }

  /**
   * Walks up the enclosing PyStatement ancestors and decides at the first listed class or the
   * first compound statement, whichever comes first. If the walk runs out of statements, the
   * result is false.
   */
  private static ElementPattern<Object> inCompoundStatements(final Class... classes) {
    // with no classes given, being inside any compound statement matches
    final boolean any = classes.length == 0;

    return new FilterPattern(new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        if (element instanceof PsiElement) {
          PsiElement stmt = (PsiElement)element;
          while (stmt != null) {
            stmt = PsiTreeUtil.getParentOfType(stmt, PyStatement.class);
            for (Class cls : classes) {
              // Listed classes are tested before the compound check, so a listed PyFunction
              // matches even though it is also a compound statement.
              if (cls.isInstance(stmt)) {
                return true;
              }
            }
            // An unlisted compound statement ends the walk, so with classes given it yields false.
            if (isCompoundStatement(stmt)) {
              return any;
            }
          }
        }
        return false;
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    });
  }

  /**
   * Every call iterates all groups in order and gives each word the same tail.
   */
  private static CompletionProvider<CompletionParameters> variants(final TailType tail, final Collection<String>... wordGroups) {
    return new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters,
                                    ProcessingContext context,
                                    @NotNull CompletionResultSet result) {
        for (Collection<String> group : wordGroups) {
          putKeywords(result, tail, group);
        }
      }
    };
  }

  private static void putKeywords(CompletionResultSet result, TailType tail, Collection<String> words) {
    for (String s : words) {
      // The decorator inserts the tail after the word when the item is accepted.
      result.addElement(TailTypeDecorator.withTail(new PythonLookupElement(s, true, null), tail));
    }
  }
}
