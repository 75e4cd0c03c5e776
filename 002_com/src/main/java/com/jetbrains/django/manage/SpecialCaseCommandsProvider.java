/*
 * Builds, for one Django module, a lookup of management commands that need their own argument
 * rules, a custom executor or external help links, and answers queries by command name. The
 * constructor fills three collections in order: argument and executor pairs built from the
 * module's Django model, external URL entries, and a set of names read from a registry value.
 * getSpecialCaseInfo combines what the first two maps hold for a name into a SpecialCaseInfo. A
 * name in the registry set gets no special handling. A module with no Django model fails
 * construction with FailedToProvideCommandsException.
 */
package com.jetbrains.django.manage;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.commandInterface.command.Argument;
import com.jetbrains.commandInterface.command.ArgumentsInfo;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.commandInterface.command.Help;
import com.jetbrains.commandInterface.command.KnownArgumentsInfo;
import com.jetbrains.commandInterface.command.NoArgumentsInfo;
import com.jetbrains.django.manage.externalUrl.DjangoExternalUrlsCommand;
import com.jetbrains.django.manage.externalUrl.DjangoExternalUrlsRoot;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.extenstions.RegistryValueExtKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains some explicitly described commands like "test", "sql", "shell" things with strange connectStreams.
 * In addition it holds commands with external help links
 * Best way to define if your command is here is if you have to write "if command is "runserver" then..."
 */
final class SpecialCaseCommandsProvider {
  /**
   * Keyed by trimmed command name; the pair's second element is null when the command keeps its
   * default executor.
   */
  @NotNull
  private final Map<String, Pair<ArgumentsInfo, CommandExecutor>> myArgumentsAndExecutors;
  /**
   * Looked up with the exact, untrimmed name passed to getSpecialCaseInfo.
   */
  @NotNull
  private final Map<String, DjangoExternalUrlsCommand> myExternalUrls;
  /**
   * Names listed here take priority over both maps: getSpecialCaseInfo returns null for them.
   */
  private final Set<String> myCommandsToUseNativeRunner;

  /**
   * The Django model lookup runs first, so a module without Django throws before the URL map or
   * the registry set are read.
   */
  SpecialCaseCommandsProvider(@NotNull final Module module) throws FailedToProvideCommandsException {
    myArgumentsAndExecutors = new HashMap<String, Pair<ArgumentsInfo, CommandExecutor>>();
    myExternalUrls = new HashMap<String, DjangoExternalUrlsCommand>();
    myCommandsToUseNativeRunner = new HashSet<>();
    fillArgumentsAndExecutors(module);
    myExternalUrls.putAll(DjangoExternalUrlsRoot.getCommands(module));
    // Reads the registry key as a list of command names. Such a name disables special handling
    // even when it also appears in the maps above.
    myCommandsToUseNativeRunner.addAll(RegistryValueExtKt.asList(Registry.get("python.django.commandsToUseNativeRunner")));
  }

  /**
   * Throws when DjangoModelApi.create returns null; otherwise registers every command below,
   * whether or not the project uses it.
   */
  private void fillArgumentsAndExecutors(@NotNull final Module module) throws FailedToProvideCommandsException {
    final DjangoModelApi djangoModel = DjangoModelApi.create(module);

    if (djangoModel == null) {
      throw new FailedToProvideCommandsException("No django on module " + module);
    }
    final List<DjangoApplicationModel> applications = djangoModel.getApplications();
    // Both lists get one entry per application in the same order. Labels supply values for most
    // app arguments; names are used only by "test".
    final List<String> appNames = new ArrayList<String>(applications.size());
    final List<String> appLabels = new ArrayList<String>(applications.size());
    for (final DjangoApplicationModel application : applications) {
      appNames.add(application.getName());
      appLabels.add(application.getLabel());
    }
    // This single Argument instance is shared by the three ArgumentsInfo objects below. dumpdata
    // and test build their own Arguments with false instead of true.
    final Argument application = new Argument(new Help("appname"), Pair.create(appLabels, true));
    // Minimum and maximum argument counts: "check" accepts zero or any number of apps, while the
    // one-or-more variant requires at least one, so "sql" with no app is outside its range.
    final ArgumentsInfo infiniteAppNamesArguments = new KnownArgumentsInfo(0, Integer.MAX_VALUE, application);
    final ArgumentsInfo oneOrMoreAppNamesArgument = new KnownArgumentsInfo(1, Integer.MAX_VALUE, application);
    // 0 to 2 arguments: appname migrationname
    final ArgumentsInfo appNameAndMigration = new KnownArgumentsInfo(0, 2, application, new Argument(new Help("migrationname")));

    // The map keeps one entry per name, so registering a name again replaces the earlier entry;
    // "makemessages" ends up with NoArgumentsInfo either way.
    addCommand("check", infiniteAppNamesArguments);
    addCommand("compilemessages", NoArgumentsInfo.INSTANCE);
    addCommand("createcachetable", NoArgumentsInfo.INSTANCE);
    // "dbshell" and "shell" both replace the default executor with ShellExecutor.
    addCommand("dbshell", NoArgumentsInfo.INSTANCE, ShellExecutor.INSTANCE);
    addCommand("diffsettings", NoArgumentsInfo.INSTANCE);
    final Argument dumpData = new Argument(new Help("app_label app_label app_label.Model ...>"), Pair.create(appLabels, false));
    addCommand("dumpdata", new KnownArgumentsInfo(0, Integer.MAX_VALUE, dumpData));
    addCommand("flush", NoArgumentsInfo.INSTANCE);
    addCommand("makemessages", NoArgumentsInfo.INSTANCE);
    addCommand("makemessages", NoArgumentsInfo.INSTANCE);
    addCommand("makemigrations", infiniteAppNamesArguments);
    addCommand("migrate", appNameAndMigration);
    addCommand("runserver", new KnownArgumentsInfo(0, 1, new Argument(new Help("[port or address:port]"))));
    addCommand("shell", NoArgumentsInfo.INSTANCE, ShellExecutor.INSTANCE);
    addCommand("sql", oneOrMoreAppNamesArgument);
    addCommand("sqlall", oneOrMoreAppNamesArgument);
    addCommand("sqlclear", oneOrMoreAppNamesArgument);
    addCommand("sqlcustom", oneOrMoreAppNamesArgument);
    addCommand("sqldropindexes", oneOrMoreAppNamesArgument);
    addCommand("sqlflush", oneOrMoreAppNamesArgument);
    addCommand("sqlindexes", oneOrMoreAppNamesArgument);
    addCommand("sqlmigrate", appNameAndMigration);
    addCommand("sqlsequencereset", oneOrMoreAppNamesArgument);
    addCommand("squashmigrations", appNameAndMigration);
    // The app label is required and the destination is optional, giving a count of 1 to 2.
    addCommand("startapp", new KnownArgumentsInfo(1, 2, new Argument(new Help("<app_label>")), new Argument(new Help("[destination]"))));
    addCommand("startproject",
               new KnownArgumentsInfo(1, 2, new Argument(new Help("<projectname>")), new Argument(new Help("[destination]"))));
    addCommand("syncdb", NoArgumentsInfo.INSTANCE);
    final Argument testArg = new Argument(new Help("<app or test identifier>"), Pair.create(appNames, false));
    // TestsExecutor launches tests through an IDE run configuration; completion offers application
    // names rather than labels.
    addCommand("test", new KnownArgumentsInfo(0, Integer.MAX_VALUE, testArg), TestsExecutor.INSTANCE);
    addCommand("testserver", new KnownArgumentsInfo(1, Integer.MAX_VALUE, new Argument(new Help("<fixture >"))));
    addCommand("validate", NoArgumentsInfo.INSTANCE);

    addCommand("changepassword", NoArgumentsInfo.INSTANCE);
    addCommand("createsuperuser", NoArgumentsInfo.INSTANCE);
    addCommand("ogrinspect", NoArgumentsInfo.INSTANCE);

    addCommand("clearsessions", NoArgumentsInfo.INSTANCE);
    addCommand("ping_google", NoArgumentsInfo.INSTANCE);

    addCommand("collectstatic", NoArgumentsInfo.INSTANCE);
  }

  private void addCommand(@NotNull final String commandName,
                          @NotNull final ArgumentsInfo argumentsInfo,
                          @Nullable final CommandExecutor commandExecutor) {
    // Trimming turns " shell " into "shell". getSpecialCaseInfo does not trim, so only the trimmed
    // form finds the entry.
    myArgumentsAndExecutors.put(StringUtil.trim(commandName), Pair.create(argumentsInfo, commandExecutor));
  }

  /**
   * A null executor makes SpecialCaseInfo.apply keep the command's own executor.
   */
  private void addCommand(@NotNull final String commandName, @NotNull final ArgumentsInfo argumentsInfo) {
    addCommand(commandName, argumentsInfo, null);
  }

  /**
   * @param command command to get help for
   * @return information for special case command specified or null if command specified is not here
   */
  @Nullable
  SpecialCaseInfo getSpecialCaseInfo(@NotNull final String command) {
    // Commands configured in the registry are run by the native runner and get no special handling

    if (myCommandsToUseNativeRunner.contains(command)) {
      return null;
    }

    String help = null;
    Map<String, String> options = null;
    // The URL map and the argument map are checked independently; a command may be in one, both or
    // neither.
    final DjangoExternalUrlsCommand djangoExternalUrlsCommand = myExternalUrls.get(command);
    if (djangoExternalUrlsCommand != null) {
      help = djangoExternalUrlsCommand.getHref();
      options = djangoExternalUrlsCommand.getOptionHrefs();
    }

    final Pair<ArgumentsInfo, CommandExecutor> argumentsAndExecutor = myArgumentsAndExecutors.get(command);
    ArgumentsInfo argumentsInfo = null;
    CommandExecutor executor = null;
    if (argumentsAndExecutor != null) {
      argumentsInfo = argumentsAndExecutor.first;
      executor = argumentsAndExecutor.second;
    }
    // Null only when neither map contributes anything. A name found only in myExternalUrls still
    // yields an info with null executor and arguments, and apply then falls back to the command's
    // own values.
    if (help == null && executor == null && argumentsInfo == null && options == null) {
      return null;
    }
    return new SpecialCaseInfo(executor, help, argumentsInfo, options);
  }
}
