/*
 * Defines a line breakpoint type for Cython files and decides on which lines a breakpoint may be
 * placed. canPutAt loads the file's document and passes the line to
 * PyLineBreakpointType.lineHasStoppablePsi. It also passes two deny lists, one of token types and
 * one of PSI element classes. The helper reports its verdict through a shared Ref that canPutAt
 * then returns. The type registers under the ID python-line and uses the Python debugger editors
 * provider for expressions.
 */
package com.jetbrains.cython.debug;

import com.google.common.collect.Sets;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.xdebugger.breakpoints.XLineBreakpointTypeBase;
import com.jetbrains.cython.CythonFileType;
import com.jetbrains.cython.parser.CythonTokenTypes;
import com.jetbrains.cython.psi.CythonBaseTypeDecl;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.cython.psi.CythonVariableList;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider;
import com.jetbrains.python.debugger.PyLineBreakpointType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CythonLineBreakpointType extends XLineBreakpointTypeBase {
  public final static String ID = "python-line";
  private final static String NAME = "Cython Line Breakpoint";

  /**
   * Lists token types on which execution cannot stop: string literals, docstrings and the cdef
   * keyword. This set is passed to the helper as the token-type deny list.
   */
  private final static Set<IElementType> UNSTOPPABLE_ELEMENT_TYPES = Sets.newHashSet(
    PyTokenTypes.TRIPLE_QUOTED_STRING,
    PyTokenTypes.SINGLE_QUOTED_STRING,
    PyTokenTypes.SINGLE_QUOTED_UNICODE,
    PyTokenTypes.DOCSTRING,
    CythonTokenTypes.CDEF_KEYWORD
  );

  /**
   * Lists PSI classes treated as unstoppable: whitespace, comments, and Cython base-type and
   * variable declarations. It is passed alongside the token types as the element-class deny list.
   */
  private final static Class[] UNSTOPPABLE_ELEMENTS = {
    PsiWhiteSpace.class,
    PsiComment.class,
    CythonBaseTypeDecl.class,
    CythonVariable.class,
    CythonVariableList.class
  };

  public CythonLineBreakpointType() {
    super(ID, NAME, new PyDebuggerEditorsProvider());
  }


  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    // Starts as false, so a file with no document is refused. Otherwise the result is whatever
    // value the helper leaves in the Ref.
    final Ref<Boolean> stoppable = Ref.create(false);
    final Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document != null) {
      PyLineBreakpointType.lineHasStoppablePsi(project,
                                               file,
                                               line,
                                               CythonFileType.INSTANCE,
                                               document,
                                               UNSTOPPABLE_ELEMENTS,
                                               UNSTOPPABLE_ELEMENT_TYPES,
                                               stoppable);
    }
    return stoppable.get();
  }

  /**
   * Lets a hit of this breakpoint suspend only the current thread, not just the whole process.
   */
  public boolean isSuspendThreadSupported() {
    return true;
  }

  @Override
  public String getBreakpointsDialogHelpTopic() {
    return "reference.dialogs.breakpoints";
  }
}
