/*
 * Collects, per module, the manage.py commands whose argument rules, executor or external help
 * link should replace what the command reports on its own, and hands them out by name as
 * SpecialCaseInfo. The constructor fills three lookups: argument and executor pairs built from the
 * module's Django applications, external help urls from DjangoExternalUrlsRoot, and command names
 * read from a registry key. getSpecialCaseInfo checks the registry names first and then merges the
 * other two lookups. Construction fails with FailedToProvideCommandsException when the module
 * yields no DjangoModelApi.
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
import com.jetbrains.extensions.RegistryValueExtKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SpecialCaseCommandsProvider {

  /**
   * Keyed by trimmed command name. The executor half of a pair may be null, which leaves the
   * command's own executor in place.
   */
  @NotNull
  private final Map<String, Pair<ArgumentsInfo, CommandExecutor>> myArgumentsAndExecutors;

  @NotNull
  private final Map<String, DjangoExternalUrlsCommand> myExternalUrls;

  /**
   * Names from the registry key; a name here disables all special handling for that command, even
   * if the other maps hold entries for it.
   */
  private final Set<String> myCommandsToUseNativeRunner;

  SpecialCaseCommandsProvider(@NotNull final Module module) throws FailedToProvideCommandsException {
    myArgumentsAndExecutors = new HashMap<>();
    myExternalUrls = new HashMap<>();
    myCommandsToUseNativeRunner = new HashSet<>();

    // The argument table is filled first, so a module without Django throws before the url lookup
    // or the registry are read.
    fillArgumentsAndExecutors(module);
    myExternalUrls.putAll(DjangoExternalUrlsRoot.getCommands(module));
    myCommandsToUseNativeRunner.addAll(RegistryValueExtKt.asList(Registry.get("python.django.commandsToUseNativeRunner")));
  }

  private void fillArgumentsAndExecutors(@NotNull final Module module) throws FailedToProvideCommandsException {
    final DjangoModelApi api = DjangoModelApi.create(module);
    // Throwing here leaves no provider at all rather than one with empty tables.
    if (api == null) {
      throw new FailedToProvideCommandsException("No django on module " + module);
    }

    final List<DjangoApplicationModel> applications = api.getApplications();
    // Names and labels are kept in the same order as the applications. Labels feed the app
    // arguments below; names are used only by the test argument.
    final List<String> appNames = new ArrayList<>(applications.size());
    final List<String> appLabels = new ArrayList<>(applications.size());
    for (final DjangoApplicationModel application : applications) {
      appNames.add(application.getName());
      appLabels.add(application.getLabel());
    }

    final Argument applicationArgument = new Argument(new Help("appname"), Pair.create(appLabels, true));
    // The first two numbers look like the allowed argument count. Under that reading,
    // infiniteAppArgs accepts zero or more app labels, mandatoryAppArg at least one, and
    // appAndMigrateArgument up to two values: an app label, then a migration name.
    final ArgumentsInfo infiniteAppArgs = new KnownArgumentsInfo(0, Integer.MAX_VALUE, applicationArgument);
    final ArgumentsInfo mandatoryAppArg = new KnownArgumentsInfo(1, Integer.MAX_VALUE, applicationArgument);
    final ArgumentsInfo appAndMigrateArgument = new KnownArgumentsInfo(0, 2, applicationArgument, new Argument(new Help("migrationname")));

    addCommand(DjangoManageCommandType.CHECK, infiniteAppArgs);
    addCommand(DjangoManageCommandType.COMPILEMESSAGES, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.CREATECACHETABLE, NoArgumentsInfo.INSTANCE);
    // dbshell and shell both get ShellExecutor, so they open a Python console instead of their
    // default execution.
    addCommand(DjangoManageCommandType.DBSHELL, NoArgumentsInfo.INSTANCE, ShellExecutor.INSTANCE);
    addCommand(DjangoManageCommandType.DIFFSETTINGS, NoArgumentsInfo.INSTANCE);

    final Argument dumpDataArg =
      new Argument(new Help("app_label app_label app_label.Model ..."), Pair.create(appLabels, false));

    addCommand(DjangoManageCommandType.DUMPDATA, new KnownArgumentsInfo(0, Integer.MAX_VALUE, dumpDataArg));
    addCommand(DjangoManageCommandType.FLUSH, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.MAKEMESSAGES, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.MAKEMIGRATIONS, infiniteAppArgs);
    addCommand(DjangoManageCommandType.MIGRATE, appAndMigrateArgument);
    addCommand(DjangoManageCommandType.RUNSERVER, new KnownArgumentsInfo(0, 1, new Argument(new Help("[port or address:port]"))));
    addCommand(DjangoManageCommandType.SHELL, NoArgumentsInfo.INSTANCE, ShellExecutor.INSTANCE);
    addCommand(DjangoManageCommandType.SQL, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQLALL, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQLCLEAR, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQLCUSTOM, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQLDROPINDEXES, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQLFLUSH, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQLINDEXES, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQLMIGRATE, appAndMigrateArgument);
    addCommand(DjangoManageCommandType.SQLSEQUENCERESET, mandatoryAppArg);
    addCommand(DjangoManageCommandType.SQUASHMIGRATIONS, appAndMigrateArgument);
    // startapp takes a required app label and an optional destination, and runs through
    // DjangoStartAppExecutor.
    addCommand(DjangoManageCommandType.STARTAPP, new KnownArgumentsInfo(1, 2, new Argument(new Help("<app_label>")),
                                                                         new Argument(new Help("[destination]"))),
               DjangoStartAppExecutor.Companion.getINSTANCE());

    addCommand(DjangoManageCommandType.STARTPROJECT, new KnownArgumentsInfo(1, 2, new Argument(new Help("<projectname>")),
                                                                            new Argument(new Help("[destination]"))));

    addCommand(DjangoManageCommandType.SYNCDB, NoArgumentsInfo.INSTANCE);


    // test completes with application names rather than labels, and runs through TestsExecutor as
    // a run configuration.
    final Argument testArg = new Argument(new Help("<app or test identifier>"), Pair.create(appNames, false));
    addCommand(DjangoManageCommandType.TEST, new KnownArgumentsInfo(0, Integer.MAX_VALUE, testArg), TestsExecutor.INSTANCE);
    addCommand(DjangoManageCommandType.TESTSERVER, new KnownArgumentsInfo(1, Integer.MAX_VALUE, new Argument(new Help("<fixture>"))));
    addCommand(DjangoManageCommandType.VALIDATE, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.CHANGEPASSWORD, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.CREATESUPERUSER, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.OGRINSPECT, NoArgumentsInfo.INSTANCE);

    addCommand(DjangoManageCommandType.CLEARSESSIONS, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.PING_GOOGLE, NoArgumentsInfo.INSTANCE);
    addCommand(DjangoManageCommandType.COLLECTSTATIC, NoArgumentsInfo.INSTANCE);
  }

  private void addCommand(@NotNull final DjangoManageCommandType commandType,
                          @NotNull final ArgumentsInfo argumentsInfo,
                          @Nullable final CommandExecutor executor) {
    // The name is trimmed so lookups by the plain command name match. Adding the same name again
    // replaces the earlier pair.
    myArgumentsAndExecutors.put(StringUtil.trim(commandType.getCommandName()), Pair.create(argumentsInfo, executor));
  }

  private void addCommand(@NotNull final DjangoManageCommandType commandType,
                          @NotNull final ArgumentsInfo argumentsInfo) {
    addCommand(commandType, argumentsInfo, null);
  }

  /**
   * Returns null for registry-listed commands, or when no map yields an executor, an href or
   * argument rules. Otherwise every part found is passed on, and any part may be null. For
   * example, a command present only in the url map gives info with just its href and option urls.
   */
  @Nullable
  SpecialCaseInfo getSpecialCaseInfo(@NotNull final String commandName) {

    if (myCommandsToUseNativeRunner.contains(commandName)) {
      return null;
    }

    String href = null;
    Map<String, String> optionHrefs = null;
    final DjangoExternalUrlsCommand urlInfo = myExternalUrls.get(commandName);
    if (urlInfo != null) {
      href = urlInfo.getHref();
      optionHrefs = urlInfo.getOptionHrefs();
    }

    final Pair<ArgumentsInfo, CommandExecutor> info = myArgumentsAndExecutors.get(commandName);

    ArgumentsInfo argumentsInfo = null;
    CommandExecutor executor = null;
    if (info != null) {
      argumentsInfo = info.first;
      executor = info.second;
    }

    // Option urls alone do not count: a url entry with a null href and no argument entry still
    // returns null.
    if ((executor == null) && (href == null) && (argumentsInfo == null)) {
      return null;
    }
    return new SpecialCaseInfo(executor, href, argumentsInfo, optionHrefs);
  }

}
