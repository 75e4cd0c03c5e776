/*
 * Gets a module's manage.py commands by running a Python helper through DjangoManageTask and
 * parsing the XML it prints. getCommands runs runExternalProcess inside a modal progress task that
 * cannot be cancelled, carries the result or failure back through Refs, and rethrows failures on
 * the calling thread. It then finds the XML document in stdout with a regex and lets XStream turn
 * it into DjangoCommandsInfo entries, each converted to a SimpleCommand. runExternalProcess waits
 * for exit up to a timeout from the registry, passes non-empty stderr from a successful run to the
 * caller and turns failures into FailedToProvideCommandsException.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.OutputListener;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.commandInterface.command.SimpleCommand;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.DjangoBundle;

import com.jetbrains.extensions.RegistryValueExtKt;
import com.jetbrains.python.PythonHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides real commands by running external process
 */
final class RealCommandsProvider {

  /**
   * Read once when the class loads, defaulting to 10 seconds when the registry key has no value.
   */
  private static final int COMMANDS_OBTAIN_TIMEOUT_SECONDS = Registry.intValue("python.django.timeout", 10);

  /**
   * Matches the helper's XML document, skipping any output that comes before it.
   */
  private static final Pattern EXPECTED_DOCUMENT = Pattern.compile(".*(<\\?xml version=\"1.0\".*?\\?><!--jb pycharm data start-->.+$)", Pattern.DOTALL);
  private static final Logger LOGGER = Logger.getInstance(RealCommandsProvider.class);

  private RealCommandsProvider() {
  }

  @NotNull
  private static String runExternalProcess(@NotNull final Module module,
                                           @NotNull final Consumer<String> errorConsumer,
                                           @NotNull final ProgressIndicator indicator)
    throws FailedToProvideCommandsException {
    final StringBuilder stdout = new StringBuilder();
    final StringBuilder stderr = new StringBuilder();
    final String moduleName = module.getName();
    // In unit test mode the timeout is multiplied by 10, so the default 10 seconds becomes 100.
    final int commandsObtainTimeout = COMMANDS_OBTAIN_TIMEOUT_SECONDS * (ApplicationManager.getApplication().isUnitTestMode() ? 10 : 1);
    try {
      final DjangoManageTask task = new DjangoManageTask(module, "");
      task.setHelper(PythonHelper.MANAGE_TASKS_PROVIDER);
      DjangoFacet facet = DjangoFacet.getInstance(module);

      if (facet == null) {
        // This text is returned as if it were helper output; it does not match EXPECTED_DOCUMENT,
        // so getCommands reports it as a format error.
        return "No Django facet configured";
      }

      List<String> commandsToSkip = RegistryValueExtKt.asList(Registry.get("python.django.commandsToSkip"));
      // The registry list is joined into one helper parameter; for example, ["shell", "test"]
      // becomes "shell,test".
      task.setParameters(Collections.singletonList(StringUtil.join(commandsToSkip, ",")));

      final ProcessHandler processHandler = task.createProcess();
      processHandler.addProcessListener(new OutputListenerWithFakeIndicator(stdout, stderr, indicator));
      // The listener is attached before startNotify so no early output is lost.
      processHandler.startNotify();
      // If the process outlives the timeout, TimeoutException is thrown and converted in the first
      // catch below.
      final int errorCode = ProcessHandlerWaiter.create(processHandler).waitForExit(commandsObtainTimeout);
      final String error = stderr.toString();

      if (errorCode != 0) {
        // A non-zero exit code puts both streams into the message, stderr first.
        final String out = String.format("%s\n%s", error, stdout);
        throw new FailedToProvideCommandsException(DjangoBundle.message("django.manage.real_commands.fail.died", moduleName, errorCode, out));
      }
      // A zero exit with stderr text is logged and forwarded, and stdout is still returned for
      // parsing.
      if (!error.trim().isEmpty()) { // Everything ok, but some errors
        Logger.getInstance(RealCommandsProvider.class).info(error);
        errorConsumer.accept(error);
      }

      return stdout.toString();
    }
    catch (final ProcessHandlerWaiter.TimeoutException e) {
      throw new FailedToProvideCommandsException(DjangoBundle.message("django.manage.timeout", commandsObtainTimeout), e);
    }
    catch (final ExecutionException e) {
      throw new FailedToProvideCommandsException(
        DjangoBundle.message("django.manage.real_commands.fail.cant_execute", moduleName, e.getMessage()), e);
    }
    catch (final InterruptedException e) {
      // An interruption is reported with the "died" message and exit code 0.
      throw new FailedToProvideCommandsException(DjangoBundle.message("django.manage.real_commands.fail.died", moduleName, 0, e.getMessage()),
                                                 e);
    }
  }

  /**
   * Runs helper {@link PythonHelper#MANAGE_TASKS_PROVIDER} to obtain commands and returns list of parsed
   * results.
   *
   * @param module        module with configured manage.py
   * @param errorConsumer everything that commands want to spit to stderr goes here
   * @return commands
   */
  @NotNull
  static List<SimpleCommand> getCommands(@NotNull final Module module, @NotNull final Consumer<String> errorConsumer)
    throws FailedToProvideCommandsException {
    final Ref<Throwable> processError = new Ref<>();
    // The anonymous Task cannot return a value or throw a checked exception, so both results
    // travel out through Refs.
    final Ref<String> processResult = new Ref<>();  // Need to return it from process

    ProgressManager.getInstance().run(new Task.Modal(module.getProject(), DjangoBundle.message("django.manage.real_commands.modal_title"), false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          processResult.set(runExternalProcess(module, errorConsumer, indicator));
        }
        catch (FailedToProvideCommandsException e) {
          processError.set(e);
        }
      }
    });
    // ProgressManager.run for a modal task returns after run has finished, so the Refs are already
    // filled here.
    if (!processError.isNull()) {
      final Throwable throwable = processError.get();
      if (throwable instanceof FailedToProvideCommandsException) {
        throw (FailedToProvideCommandsException)throwable;
      }
      throw new FailedToProvideCommandsException
        (DjangoBundle.message("django.manage.real_commands.fail.died", module.getName(), 0, throwable.getMessage()),
         throwable);
    }

    final String data = processResult.get();
    final XStream stream = XStreamTools.createWithRootClass(DjangoCommandsInfo.class, "commandInfo");
    stream.autodetectAnnotations(true);
    final List<SimpleCommand> result;
    try {
      final Matcher matcher = EXPECTED_DOCUMENT.matcher(data);
      // matches() must cover the whole output; with DOTALL the greedy leading .* skips earlier
      // output, so group 1 starts at the last xml declaration that is followed by the marker
      // comment and runs to the end.
      if (matcher.matches()) {
        final Object unserializedResult = stream.fromXML(matcher.group(1)); //Take first group
        // The deserialized root is expected to be an array of DjangoCommandsInfo; each element
        // yields one SimpleCommand.
        assert unserializedResult instanceof DjangoCommandsInfo[] : "Junk after serialization: " + unserializedResult;
        result = new ArrayList<>();
        for (final DjangoCommandsInfo commandsInfo : (DjangoCommandsInfo[])unserializedResult) {
          result.add(commandsInfo.getCommand());
        }
      }
      else {
        // Output with no recognizable document ends here, for example the "No Django facet
        // configured" text.
        throw reportFormatError(null, data);
      }
    }
    catch (final StreamException e) {
      // XML that matched the pattern but cannot be parsed is reported the same way, with the cause
      // attached.
      throw reportFormatError(e, data);
    }
    return result;
  }

  @NotNull
  private static FailedToProvideCommandsException reportFormatError(@Nullable final Exception e, @NotNull final String data) {
    // The whole raw output is written to the log so the unexpected format can be inspected.
    LOGGER.warn(String.format("Unexpected format: %s", data), e);
    return new FailedToProvideCommandsException(DjangoBundle.message("django.manage.bad_commands_out"), e);
  }

  /**
   * Something must show fake progress while calling external process. Advances on every output chunk.
   */
  private static final class OutputListenerWithFakeIndicator extends OutputListener {
    /**
     * Each chunk of output adds 0.1, so the bar is close to full after about ten chunks.
     */
    private static final double FAKE_FRACTION_STEP = 0.1; // Progress added on every output chunk

    @NotNull
    private final ProgressIndicator myIndicator;
    private double myFakeFraction; // Current progress value

    private OutputListenerWithFakeIndicator(@NotNull final StringBuilder out,
                                            @NotNull final StringBuilder err,
                                            @NotNull final ProgressIndicator indicator) {
      super(out, err);
      myIndicator = indicator;
      myIndicator.setIndeterminate(false);  // Fake progress and indeterminate can't work together
    }

    /**
     * @param event      process
     * @param outputType stdout/stderr
     * @see OutputListener#onTextAvailable(ProcessEvent, Key)
     */
    @Override
    public void onTextAvailable(@NotNull final ProcessEvent event, @NotNull final Key outputType) {
      // The superclass appends the text to the stdout or stderr buffer before the progress is
      // updated.
      super.onTextAvailable(event, outputType);

      if (myFakeFraction < 1.0) { //We need to fool user presenting progress that nevers stops successfully.
        // Increments the stored fraction first, then shows the new value.
        myIndicator.setFraction(myFakeFraction += FAKE_FRACTION_STEP);
      }
      else {
        // Reached 1.0 but processes is still running
        myIndicator.setIndeterminate(true);
      }
    }
  }

}
