/*
 * Holds the overrides found for one management command and applies them to a SimpleCommand,
 * returning a new command. A null field means "keep what the command already has": apply falls
 * back to the command's executor and argument info, and rebuilds help only when an external URL is
 * set. Options are mapped through OptionReplacer, which attaches an external URL to an option
 * whose name matches a key in the copied map.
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
 * Holds information about special case command: command itself, it's arguments and options
 */
final class SpecialCaseInfo {
  @Nullable
  private final CommandExecutor myExecutor;
  @Nullable
  private final String myCommandExternalHelpUrl;
  @Nullable
  private final ArgumentsInfo myArgumentsInfo;
  /**
   * Filled from the constructor argument, so it is never null and later changes to the caller's
   * map do not reach it.
   */
  @NotNull
  private final Map<String, String> myOptionsExternalUrl = new HashMap<String, String>();

  SpecialCaseInfo(@Nullable final CommandExecutor executor,
                  @Nullable final String url,
                  @Nullable final ArgumentsInfo argumentsInfo,
                  @Nullable final Map<String, String> optionsExternalUrl) {
    myExecutor = executor;
    myCommandExternalHelpUrl = url;
    myArgumentsInfo = argumentsInfo;
    if (optionsExternalUrl != null) {
      myOptionsExternalUrl.putAll(optionsExternalUrl);
    }
  }

  @NotNull
  SimpleCommand apply(@NotNull final SimpleCommand command) {
    final CommandExecutor executor = myExecutor != null ? myExecutor : command.getExecutor();
    final ArgumentsInfo argumentsInfo = myArgumentsInfo != null ? myArgumentsInfo : command.getArgumentsInfo();
    // Guava's transform returns a live view, so OptionReplacer runs each time the options are
    // iterated, not once here.
    final Collection<Option> options = Collections2.transform(command.getOptions(), new OptionReplacer());
    Help commandNewHelp = command.getHelp(false);
    if (myCommandExternalHelpUrl != null) {
      // When the command has no help, placeholder text is used so that the URL still has a Help to
      // belong to.
      commandNewHelp = new Help(commandNewHelp != null ? commandNewHelp.getHelpString() : "Check external url", myCommandExternalHelpUrl);
    }
    return new SimpleCommand(command.getName(), commandNewHelp, argumentsInfo, executor, options);
  }

  private class OptionReplacer implements Function<Option, Option> {
    @Override
    @Nullable
    public Option apply(@Nullable final Option input) {
      if (input == null) {
        return null;
      }
      // The first of the option's names that has a mapped URL wins. For example, with names "-v"
      // and "--verbosity" and only "--verbosity" mapped, that URL is used; the argument and the
      // names are kept and only the help changes.
      for (final String optionName : input.getAllNames()) {
        final String newHelpUrl = myOptionsExternalUrl.get(optionName);
        if (newHelpUrl != null) {
          final Help newHelp = new Help(input.getHelp().getHelpString(), newHelpUrl);
          return new Option(input.getArgumentAndQuantity(), newHelp, input.getShortNames(), input.getLongNames());
        }
      }
      // No name matched, so the same instance is returned unchanged.
      return input;
    }
  }
}
