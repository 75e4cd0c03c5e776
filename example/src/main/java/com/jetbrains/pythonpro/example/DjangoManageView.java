package com.jetbrains.pythonpro.example;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.command.Help;
import com.jetbrains.commandInterface.console.CommandConsole;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import java.util.List;
import java.util.stream.Collectors;

/**
 * {@code django-manage <command...>}: "Run manage.py Task…" on example/project/django_site (interpreter
 * /usr/bin/python3 with Debian's python3-django): the registered action opens the manage.py console of the Django
 * module, which lists the commands read from manage.py; the help link the console gives for the command named is
 * printed, the command line given is run in it and its output printed,
 * then the output of any run tab the command opened ({@code test}: a Django tests run configuration, at most 60 seconds)
 * and the usage events logged.
 */
final class DjangoManageView {
  private DjangoManageView() {
  }

  static void show(Project project, List<String> args) {
    Module module = DjangoServerView.djangoModule(project, "/usr/bin/python3");
    AnAction action = ActionManager.getInstance().getAction("Django.RunManageTask");
    // The data context answers only the project and the module. Every other key gets null.
    AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", new Presentation(), dataId ->
      CommonDataKeys.PROJECT.getName().equals(dataId) ? project : PlatformCoreDataKeys.MODULE.getName().equals(dataId) ? module : null);
    action.actionPerformed(event);
    // This is the console the action has just opened.
    CommandConsole console = CommandLineConsoleApiKt.getLastOpened();
    System.out.println("console: " + console.getTitle());
    List<Command> commands = console.getCommandsInfo().getCommands();   // none when they could not be read (the console says why)
    System.out.println("commands: " + (commands == null ? "none" : commands.stream().map(Command::getName).collect(Collectors.joining(" "))));
    // The text and the number of run tabs are taken before the command runs, so only its new
    // output and new tabs are printed.
    String before = console.getText();
    int tabsBefore = RunContentManager.getInstance(project).getAllDescriptors().size();
    System.out.print(before);
    // With no arguments the command line is "check".
    String line = args.isEmpty() ? "check" : String.join(" ", args);
    System.out.println("> " + line);
    // Commands that could not be read count as none, so no help is printed.
    for (Command command : commands == null ? List.<Command>of() : commands) {
      // Help is printed only for the command named by the first word of the line.
      Help help = command.getName().equals(line.split(" ")[0]) ? command.getHelp(false) : null;
      if (help != null) System.out.println("help link: " + help.getExternalHelpUrl());
    }
    console.execute(line, null);
    // The new output starts where the old text ended. This relies on the console only appending to
    // its text.
    System.out.print(console.getText().substring(before.length()).indent(2));
    List<RunContentDescriptor> tabs = RunContentManager.getInstance(project).getAllDescriptors();
    // Tabs the command opened are taken to be the ones appended after the earlier count.
    for (RunContentDescriptor tab : tabs.subList(tabsBefore, tabs.size())) {
      // A process still running after 60 seconds is destroyed before its output is printed.
      if (!tab.getProcessHandler().waitFor(60000)) tab.getProcessHandler().destroyProcess();
      System.out.println("run tab: " + tab.getDisplayName() + "; output:");
      System.out.print(((ConsoleViewImpl)tab.getExecutionConsole()).getText().indent(2));
    }
    System.out.println("usage events: " + EventId1.getLogged());
  }
}
