/*
 * Defines the "update" appcfg command for a content root. It saves all open documents, then defers
 * to the AppCfgAction base class, which receives a command with no options and free-form arguments
 * plus a parameter list holding only the content root.
 */
package com.jetbrains.appengine.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.appengine.appcfg.AppcfgConsoleApi;
import com.jetbrains.commandInterface.command.Help;
import com.jetbrains.commandInterface.command.SimpleCommand;
import com.jetbrains.commandInterface.command.UnknownArgumentsInfo;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UpdateAppAction extends AppCfgAction {

    private static final String COMMAND = "update";

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
        // Open editor changes are written to disk first, so the update command reads current file
        // contents rather than stale ones.
        FileDocumentManager.getInstance().saveAllDocuments();

        super.actionPerformed(e);
    }

    @NotNull
    @Override
    protected List<String> getParameters(String contentRoot, @NotNull final Project project) {
        // The content root is the command's only parameter; the project is not used.
        return Collections.singletonList(contentRoot);
    }

    @NotNull
    @Override
    protected SimpleCommand getCommand() {
        // The help is null and the argument info accepts any arguments, so positional arguments
        // are neither checked nor completed, and the option list is empty.
        return new SimpleCommand(COMMAND, null, new UnknownArgumentsInfo(new Help("")),
                AppcfgConsoleApi.getDefaultExecutor(), Collections.emptyList());
    }
}
