// Stand-in for the IDE host's WriteCommandAction: runs the command at once, then saves the changed documents to their
// files.
package com.intellij.openapi.command;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableRunnable;

public abstract class WriteCommandAction<T> extends com.intellij.openapi.application.WriteAction<T> {
  /** The (older) command object: run(Result) is its body, execute() runs it at once. */
  protected WriteCommandAction(Project project, com.intellij.psi.PsiFile... files) {
  }

  @Override
  public com.intellij.openapi.application.RunResult<T> execute() {
    com.intellij.openapi.application.RunResult<T> result = super.execute();
    FileDocumentManager.getInstance().saveAllDocuments();
    return result;
  }

  public static void runWriteCommandAction(Project project, Runnable action) {
    action.run();
    FileDocumentManager.getInstance().saveAllDocuments();
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder();
  }

  public static class Builder {
    /**
     * The name is ignored here; in the IDE it names the command, as undo shows it.
     */
    public Builder withName(String name) {
      return this;
    }

    public <T, E extends Throwable> T compute(com.intellij.openapi.util.ThrowableComputable<T, E> action) throws E {
      T result = action.compute();
      FileDocumentManager.getInstance().saveAllDocuments();
      return result;
    }

    public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
      action.run();
      FileDocumentManager.getInstance().saveAllDocuments();
    }
  }
}
