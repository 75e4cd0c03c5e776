/*
 * Runs a Django management command for a module through the manage helper in a Python task,
 * showing output in the given console. It finds the project root from the module settings or the
 * manage file's folder, builds the arguments as command name, then user parameters, then the root,
 * and refreshes the local file system after the task completes. Any ExecutionException, including
 * a missing root, is shown as an error dialog instead of being thrown. One shared instance is
 * exposed.
 */
package com.jetbrains.django.manage;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NotNullFunction;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelper;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes command using python console.
 */
final class DjangoConsoleExecutor implements CommandExecutor {

  static final CommandExecutor INSTANCE = new DjangoConsoleExecutor();
  private static final FileSystemFlusher SYSTEM_FLUSHER = new FileSystemFlusher();

  protected DjangoConsoleExecutor() {
  }

  @Override
  public void execute(@NotNull final String commandName,
                      @NotNull final Module module,
                      @NotNull final List<String> parameters,
                      @Nullable final ConsoleView consoleView){
    final VirtualFile manageFile = DjangoUtil.getManageFile(module);
    String projectRoot = DjangoUtil.getProjectRoot(module);
    // Falls back to the folder holding the manage file when no root is configured; e.g. a manage
    // file at /p/site/manage.py gives /p/site.
    if (projectRoot == null && manageFile != null) {
      projectRoot = manageFile.getParent().getPath();
    }
    final DjangoManageTask task;
    try {
      // The helper takes the project root as its last argument, so without one nothing is run.
      if (projectRoot == null) {
        throw new ExecutionException(DjangoBundle.message("django.project.root.not.configured"));
      }
      task = new DjangoManageTask(module, DjangoBundle.message("manage.run.tab.name"));
      task.setWorkingDirectory(projectRoot);
      task.setHelper(PythonHelper.DJANGO_MANAGE);
      final ImmutableList.Builder<String> parametersString = new ImmutableList.Builder<String>().add(commandName).addAll(parameters);
      // On systems other than Windows, the characters | > $ " ' & and space in the root are
      // escaped so it stays a single argument.
      if (!SystemInfo.isWindows) {
        final NotNullFunction<String, String> escaperFunction = StringUtil.escaper(false, "|>$\"'& ");
        projectRoot = escaperFunction.fun(projectRoot);
      }
      parametersString.add(projectRoot);
      task.setParameters(parametersString.build());
      task.setHelpId("reference.manage.py");
      // The refresh lets the IDE see files the command wrote to disk.
      task.setAfterCompletion(SYSTEM_FLUSHER);
      task.run(consoleView);
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(DjangoBundle.message("manage.run.error") + e.getMessage(), DjangoBundle.message("django"));
    }
  }

  private static final class FileSystemFlusher implements Runnable {
    @Override
    public void run() {
      // Passing true asks for an asynchronous refresh, so the completion callback does not block.
      LocalFileSystem.getInstance().refresh(true);
    }
  }
}
