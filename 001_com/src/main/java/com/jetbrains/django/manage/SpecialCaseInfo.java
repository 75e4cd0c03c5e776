/*
 * Rewrites a SimpleCommand with stored overrides. apply builds a new command in which the executor
 * and argument rules are replaced only when set here, and the command help gains the external url
 * when one exists. Each option whose name appears in the option url map gets a help carrying that
 * url; all other options pass through unchanged.
 */
package com.jetbrains.django.manage;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.jetbrains.commandInterface.command.ArgumentsInfo;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.commandInterface.command.Help;
import com.jetbrains.commandInterface.command.Option;
import com.jetbrains.commandInterface.command.SimpleCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores all special case information about command. Executor (if any) and external url to open if required.
 */
final class SpecialCaseInfo {

  @Nullable
  private final CommandExecutor myExecutor;
  @Nullable
  private final String myCommandExternalHelpUrl;
  @Nullable
  private final ArgumentsInfo myArgumentsInfo;
  @NotNull
  private final Map<String, String> myOptionsExternalUrl = new HashMap<>();

  SpecialCaseInfo(@Nullable final CommandExecutor executor,
                  @Nullable final String commandExternalHelpUrl,
                  @Nullable final ArgumentsInfo argumentsInfo,
                  @Nullable final Map<String, String> optionsExternalUrl) {
    myExecutor = executor;
    myCommandExternalHelpUrl = commandExternalHelpUrl;
    myArgumentsInfo = argumentsInfo;
    if (optionsExternalUrl != null) {
      myOptionsExternalUrl.putAll(optionsExternalUrl);
    }
  }

  @NotNull
  SimpleCommand apply(@NotNull final SimpleCommand command) {

    final CommandExecutor executor = (myExecutor != null ? myExecutor : command.getExecutor());
    final ArgumentsInfo argumentsInfo = (myArgumentsInfo != null ? myArgumentsInfo : command.getArgumentsInfo());

    // Collections2.transform returns a lazy view, so OptionReplacer runs on each iteration of the
    // options, not once here.
    final Collection<Option> options = Collections2.transform(command.getOptions(), new OptionReplacer());

    final Help originalHelp = command.getHelp(false);

    Help newCommandHelp = originalHelp;
    if (myCommandExternalHelpUrl != null) {
      // A command with no help of its own gets the placeholder text "Check external url" next to
      // the link.
      newCommandHelp = new Help((originalHelp != null ? originalHelp.getHelpString() : "Check external url"),
                                myCommandExternalHelpUrl);
    }

    return new SimpleCommand(
      command.getName(),
      newCommandHelp,
      argumentsInfo,
      executor,
      options
    );
  }

  private class OptionReplacer implements Function<Option, Option> {
    @Override
    @Nullable
    public Option apply(@Nullable final Option input) {
      if (input == null) {
        return null;
      }

      // The first of the option's names found in the map decides the url. For example, an option
      // named -v and --verbosity with only --verbosity mapped gets that url.
      for (final String optionName : input.getAllNames()) {
        final String newHelpUrl = myOptionsExternalUrl.get(optionName);

        if (newHelpUrl != null) {
          final Help newHelp = new Help(input.getHelp().getHelpString(), newHelpUrl);
          return new Option(input.getArgumentAndQuantity(), newHelp, input.getShortNames(), input.getLongNames());
        }
      }
      // Options with no mapped name are returned as the same object.
      return input;
    }
  }
}
