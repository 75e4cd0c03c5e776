package com.jetbrains.django.manage;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.intellij.openapi.module.Module;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.commandInterface.command.SimpleCommand;

import java.util.Collection;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class DjangoManageCommandsApi {

  /**
   * Static utility holder; not meant to be instantiated.
   */
  private DjangoManageCommandsApi(){

  }

  /**
   * Returns commands available for module.
   * @param module module to get commands for
   * @param errorStream stream to redirect python error to
   * @return commands available for module
   * @throws FailedToProvideCommandsException if can not load commands
   */
  @NotNull
  public static Collection<Command> getCommands(@NotNull final Module module, @NotNull final Consumer<String> errorStream)
    throws FailedToProvideCommandsException {

    final Collection<SimpleCommand> commandCollection = RealCommandsProvider.getCommands(module, errorStream);
    final CommandsTransformer transformer = new CommandsTransformer(new SpecialCaseCommandsProvider(module));
    // Collections2.transform returns a lazy view, not a copy. The transformer runs again on each
    // access, so special-case lookups repeat on every iteration.
    return Collections2.transform(commandCollection, transformer);
  }

  @NotNull
  public static CommandExecutor getDefaultExecutor() {
    return DjangoConsoleExecutor.INSTANCE;
  }

  /**
   * Applies special-case fixes to commands.
   */
  private static final class CommandsTransformer implements Function<SimpleCommand, Command> {
    @NotNull
    private final SpecialCaseCommandsProvider myProvider;

    /**
     * @param provider provides special-case fixes for commands
     */
    CommandsTransformer(@NotNull final SpecialCaseCommandsProvider provider) {
      myProvider = provider;
    }

    @Override
    public Command apply(final SimpleCommand command) {
      // Commands are matched by name. Those without a special case pass through unchanged.
      final SpecialCaseInfo info = myProvider.getSpecialCaseInfo(command.getName());
      return new DjangoStatisticsCommandWrapper(info != null ? info.apply(command) : command);
    }
  }
}
