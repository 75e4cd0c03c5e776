/*
 * Gets the list of Django manage commands for a module by running the manage-tasks helper inside a
 * modal progress task, then parsing its stdout. getCommands runs runExternalProcess in a
 * Task.Modal, carries the output or exception out through Ref objects, cuts the XML document out
 * of the text with EXPECTED_DOCUMENT, and deserializes it with XStream into DjangoCommandsInfo
 * entries mapped to SimpleCommand. A timeout, non-zero exit, failed launch, interruption or
 * malformed output all reach the caller as FailedToProvideCommandsException. While the helper
 * runs, OutputListenerWithFakeIndicator advances the progress bar once per output chunk.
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
import com.jetbrains.extenstions.RegistryValueExtKt;
import com.jetbrains.python.PythonHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RealCommandsProvider {
  /**
   * Timeout to obtain list of commands. Ten times higher in tests
   */
  private static final int COMMANDS_OBTAIN_TIMEOUT_SECONDS = Registry.intValue("python.django.timeout", 10);
  /**
   * Extracts data from command execution results. Only data matters, removes any junk before and after it
   */
  @NonNls
  private static final Pattern EXPECTED_DOCUMENT = Pattern.compile(".*(<\\?xml version=\"1.0\".*?\\?><!--jb pycharm data start-->.+$)", Pattern.DOTALL);
  /**
   * Used by reportFormatError to log output that could not be parsed.
   */
  private static final Logger LOGGER = Logger.getInstance(RealCommandsProvider.class);

  /**
   * Static methods only; never instantiated.
   */
  private RealCommandsProvider() {
  }

  /**
   * Runs external manage tasks provider helper
   *
   * @param module        where to run
   * @param indicator     progress indicator that will receive fake progress
   * @param errorConsumer stderr consumer to inform client
   * @return stdout text
   */
  @NotNull
  private static String runExternalProcess(@NotNull final Module module,
                                           @NotNull final Consumer<String> errorConsumer,
                                           @NotNull final ProgressIndicator indicator) throws FailedToProvideCommandsException {
    // Both buffers are filled by the output listener while the process runs and are read after
    // waitForExit returns.
    final StringBuilder output = new StringBuilder();
    final StringBuilder erroutput = new StringBuilder();
    final String moduleName = module.getName();
    int exitCode = 0;
    // With the registry default of 10, the wait is 10 seconds normally and 100 seconds in
    // unit-test mode.
    final int timeOutInSeconds = COMMANDS_OBTAIN_TIMEOUT_SECONDS *
                                 (ApplicationManager.getApplication().isUnitTestMode() ? 10 : 1);
    try {
      final DjangoManageTask task = new DjangoManageTask(module, "");
      task.setHelper(PythonHelper.MANAGE_TASKS_PROVIDER);
      final DjangoFacet facet = DjangoFacet.getInstance(module);
      // Without a facet this message text is returned in place of stdout; it contains no XML
      // header, so getCommands fails the pattern match and reports a format error.
      if (facet == null) {
        return "No Django facet configured";
      }
      // The registry list is joined into a single comma-separated parameter, for example two names
      // give "a,b"; an empty list gives an empty string.
      final List<String> commandsToSkip = RegistryValueExtKt.asList(Registry.get("python.django.commandsToSkip"));
      task.setParameters(Collections.singletonList(StringUtil.join(commandsToSkip, ",")));
      final ProcessHandler processHandler = task.createProcess();
      // The listener is attached before startNotify so output from the start of the process is
      // collected.
      processHandler.addProcessListener(new OutputListenerWithFakeIndicator(output, erroutput, indicator));
      processHandler.startNotify();
      // On timeout the waiter destroys the process and throws TimeoutException, which is handled
      // below.
      exitCode = ProcessHandlerWaiter.create(processHandler).waitForExit(timeOutInSeconds);
      final String errResult = erroutput.toString();
      // Django may exit properly, but still have erroutput
      // Fail only if not successful exit
      if (exitCode != 0) {
        // The message includes both stderr and stdout to help diagnose the failed helper.
        throw new FailedToProvideCommandsException(
          DjangoBundle.message("django.manage.real_commands.fail.died", moduleName, exitCode, String.format("%s\n%s", errResult, output.toString())));
      }
      // If Django sends us errors but still returns successfully, log them and pass them to the error consumer
      if (!errResult.trim().isEmpty()) {
        // Logged at info level because a successful exit means the output is still usable.
        Logger.getInstance(RealCommandsProvider.class).info(errResult);  // Log it
        errorConsumer.accept(errResult); //And pass it on
      }
    }
    catch (final ProcessHandlerWaiter.TimeoutException e) {
      // The reported timeout is the effective value, including the unit-test multiplier.
      throw new FailedToProvideCommandsException(DjangoBundle.message("django.manage.timeout", timeOutInSeconds), e);
    }
    catch (ExecutionException e) {
      throw new FailedToProvideCommandsException(DjangoBundle.message("django.manage.real_commands.fail.cant_execute", moduleName, e.getMessage()), e);
    }
    catch (InterruptedException e) {
      // The interruption comes from inside waitForExit before exitCode is assigned, so the message
      // shows 0 here.
      throw new FailedToProvideCommandsException(
        DjangoBundle.message("django.manage.real_commands.fail.died", moduleName, exitCode, e.getMessage()), e);
    }
    // Stdout is returned whole, including any text around the XML; getCommands strips it with
    // EXPECTED_DOCUMENT.
    @SuppressWarnings("ConstantConditions") @NotNull final String doNotReturnNull = output.toString();
    return doNotReturnNull;
  }

  /**
   * Same as above, but runs it in Modal task
   */
  @NotNull
  static List<SimpleCommand> getCommands(@NotNull final Module module, @NotNull final Consumer<String> errorConsumer)
    throws FailedToProvideCommandsException {
    // The task body cannot throw a checked exception, so its result or error is passed back to
    // this thread through these refs once run returns.
    final Ref<Throwable> processError = new Ref<>();
    final Ref<String> processResult = new Ref<>();
    // The false argument makes the modal task non-cancellable; run returns only after the task
    // body has finished.
    ProgressManager.getInstance()
      .run(new Task.Modal(module.getProject(), DjangoBundle.message("django.manage.real_commands.modal_title"), false) {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          try {
            processResult.set(runExternalProcess(module, errorConsumer, indicator));
          }
          catch (FailedToProvideCommandsException e) {
            // Only this exception type is caught; any other throwable propagates out of the task.
            processError.set(e);
          }
        }
      });

    if (!processError.isNull()) {
      Throwable error = processError.get();
      // Any other Throwable stored here would be wrapped, with 0 shown as the exit code.
      if (error instanceof FailedToProvideCommandsException) {
        throw (FailedToProvideCommandsException)error;
      }
      throw new FailedToProvideCommandsException(
        DjangoBundle.message("django.manage.real_commands.fail.died", module.getName(), 0, error.getMessage()), error);
    }
    // No error was recorded, so the task body completed and set the result.
    @SuppressWarnings("ConstantConditions") @NonNls final String commandsAsStrings = processResult.get();
    // The root element "commandInfo" maps to DjangoCommandsInfo, and annotation autodetection lets
    // XStream apply the alias and attribute annotations on the nested classes such as
    // DjangoOptionInfo.
    final XStream xStream = XStreamTools.createWithRootClass(DjangoCommandsInfo.class, "commandInfo");
    xStream.autodetectAnnotations(true);


    @SuppressWarnings("ConstantConditions") final List<SimpleCommand> doNotReturnNull;
    try {
      // matches needs the whole text to fit; DOTALL lets .* cross newlines, and the greedy leading
      // .* makes group 1 start at the last XML header followed by the start marker and run to the
      // end, so "warning\n<?xml version=\"1.0\"?><!--jb pycharm data start-->..." yields the text
      // from "<?xml" onward.
      final Matcher matcher = EXPECTED_DOCUMENT.matcher(commandsAsStrings);
      if (!matcher.matches()) {
        throw reportFormatError(null, commandsAsStrings);
      }
      // Malformed XML raises StreamException, which is reported below as a format error.
      final Object object = xStream.fromXML(matcher.group(1));
      assert object instanceof DjangoCommandsInfo[] : "Junk after serialization: " + object;
      final DjangoCommandsInfo[] commands = (DjangoCommandsInfo[])object;
      final List<SimpleCommand> result = new ArrayList<>();
      // Commands keep the order in which they appear in the document.
      for (final DjangoCommandsInfo command : commands) {
        result.add(command.getCommand());
      }
      //noinspection CollectionDeclaredAsConcreteClass
      doNotReturnNull = result;
    }
    catch (StreamException e) {
      throw reportFormatError(e, commandsAsStrings);
    }
    return doNotReturnNull;
  }


  /**
   * Logs warn message about source data and creates {@link FailedToProvideCommandsException} to be thrown by caller
   */
  @NotNull
  private static FailedToProvideCommandsException reportFormatError(@Nullable final Exception exception,
                                                                   @NotNull final String commandsAsStrings) {
    // The full raw output is logged, with a null cause when the pattern itself did not match.
    LOGGER.warn(String.format("Unexpected format: %s", commandsAsStrings), exception);
    @NotNull final FailedToProvideCommandsException doNotReturnNull =
      new FailedToProvideCommandsException(DjangoBundle.message("django.manage.bad_commands_out"), exception);
    return doNotReturnNull;
  }

  /**
   * This class inits fake progress indicator and updates it in {@link #onTextAvailable(ProcessEvent, Key)}
   */
  private static final class OutputListenerWithFakeIndicator extends OutputListener {
    /**
     * We (fake) increase progress by this number after each text chunk
     */
    private static final double FAKE_FRACTION_STEP = 0.1;
    /**
     * Progress indicator of the modal task that runs the helper.
     */
    @NotNull
    private final ProgressIndicator myIndicator;
    /**
     * Starts at 0 and grows by one step per chunk of either stdout or stderr.
     */
    private double myFakeFraction;

    private OutputListenerWithFakeIndicator(@NotNull final StringBuilder output,
                                            @NotNull final StringBuilder erroutput,
                                            @NotNull final ProgressIndicator indicator) {
      super(output, erroutput);
      myIndicator = indicator;
    }

    @Override
    public void onTextAvailable(@NotNull final ProcessEvent event, @NotNull final Key outputType) {
      // The parent class appends the chunk to the output or error buffer according to its type.
      super.onTextAvailable(event, outputType);
      //Fake progress: one step forward with each message
      if (myFakeFraction < 1.0) {
        // Ten additions of 0.1 sum to just under 1.0, so the eleventh chunk still steps the
        // fraction, to about 1.1, and from the twelfth on the bar becomes indeterminate.
        myIndicator.setFraction(myFakeFraction += FAKE_FRACTION_STEP);
      }
      else {
        myIndicator.setIndeterminate(true);
      }
    }
  }
}
