/*
 * Drives the Django.RunManageTask action end to end on Django projects. openConsole builds an
 * action event whose data context answers only the project and module keys, performs the action
 * and takes the last console opened. Each test then reads that console's commands or executes a
 * command line and checks the console text, the usage log, the run tabs, files on disk or
 * System.out. Every test method swaps the shared fixture project's SDK for a Python one and
 * restores the previous SDK afterwards.
 */
package com.jetbrains.django.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.console.CommandConsole;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.sdk.PythonSdkType;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Run manage.py Task…" opens a console with the commands read from manage.py and runs one of them. */
class RunManageTaskActionTest {
  /**
   * The shared fixture project whose SDK is swapped around each test and whose run tabs are
   * counted.
   */
  private final Project myProject = HostFixture.project();
  /**
   * The SDK in place before the test, possibly null, which restoreInterpreter sets back.
   */
  private Sdk myPreviousSdk;

  @BeforeEach
  void setInterpreter() {
    myPreviousSdk = ProjectRootManager.getInstance(myProject).getProjectSdk();
    ProjectRootManager.getInstance(myProject).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
  }

  @AfterEach
  void restoreInterpreter() {
    ProjectRootManager.getInstance(myProject).setProjectSdk(myPreviousSdk);
  }

  @Test
  void opensTheConsoleWithTheProjectsCommandsAndRunsOne() throws Exception {
    CommandConsole console = openConsole(HostFixture.djangoProject("django-manage").module());
    List<String> names = console.getCommandsInfo().getCommands().stream().map(Command::getName).toList();
    // Only these four names must be present, and the failure message adds the full list and the
    // console text.
    assertTrue(names.containsAll(List.of("check", "migrate", "startapp", "test")), names + "\n" + console.getText());
    console.execute("check", null);
    assertTrue(console.getText().contains("System check identified no issues"), console.getText());
  }

  /** A built-in command's help links to its page of the Django documentation (urls/3.2.xml beside DjangoExternalUrlsRoot). */
  @Test
  void aBuiltInCommandsHelpLinksToItsDocumentation() throws Exception {
    CommandConsole console = openConsole(HostFixture.djangoProject("django-manage-help").module());
    // orElseThrow fails the test if migrate is missing from the command list.
    Command migrate = console.getCommandsInfo().getCommands().stream().filter(c -> c.getName().equals("migrate")).findFirst().orElseThrow();
    assertEquals("https://docs.djangoproject.com/en/3.2/ref/django-admin/#migrate", migrate.getHelp(false).getExternalHelpUrl());
  }

  /** A command run in the console is logged to the usage statistics. */
  @Test
  void runningACommandLogsItsUsageEvent() throws Exception {
    CommandConsole console = openConsole(HostFixture.djangoProject("django-manage-statistics").module());
    // Only events logged after this size are searched, so events from earlier tests do not count.
    int before = EventId1.getLogged().size();
    console.execute("check", null);
    // The event is matched by its string form, the event id followed by the upper-cased command
    // name.
    assertTrue(EventId1.getLogged().subList(before, EventId1.getLogged().size()).contains("command.executed CHECK"), EventId1.getLogged().toString());
  }

  /** The test command runs the tests as a Django tests run configuration, in a run tab. */
  @Test
  void theTestCommandRunsTheTestsInARunTab() throws Exception {
    HostFixture.DjangoProject django = HostFixture.djangoProject("django-manage-test");
    Path root = django.root();
    Files.createDirectories(root.resolve("shop"));
    // The empty __init__.py makes shop a package, so "test shop" can find shop/tests.py.
    Files.writeString(root.resolve("shop/__init__.py"), "");
    Files.writeString(root.resolve("shop/tests.py"), """
      from django.test import SimpleTestCase

      class ShopTests(SimpleTestCase):
          def test_nothing(self):
              pass
      """);
    CommandConsole console = openConsole(django.module());
    // Counting descriptors first tells a new run tab apart from ones left by earlier tests.
    int before = RunContentManager.getInstance(myProject).getAllDescriptors().size();
    console.execute("test shop", null);
    List<RunContentDescriptor> descriptors = RunContentManager.getInstance(myProject).getAllDescriptors();
    assertTrue(descriptors.size() > before, "no run tab");
    // The newest descriptor is taken as the run this command started.
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    // waitFor bounds the wait at 60000 milliseconds, and a false return fails the test before the
    // output is read.
    assertTrue(descriptor.getProcessHandler().waitFor(60000));
    String output = ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText();
    assertTrue(output.contains("Ran 1 test"), descriptor.getDisplayName() + "\n" + output);
  }

  /** startapp makes the application, then registers it in the settings' INSTALLED_APPS, written to the file. */
  @Test
  void startappAddsTheApplicationToInstalledApps() throws Exception {
    HostFixture.DjangoProject django = HostFixture.djangoProject("django-manage-startapp");
    CommandConsole console = openConsole(django.module());
    console.execute("startapp reviews", null);
    assertTrue(Files.isRegularFile(django.root().resolve("reviews/apps.py")), console.getText());
    String settings = Files.readString(django.root().resolve("conf/settings.py"));
    // The expected text fixes the exact layout written to settings.py: a newline after the opening
    // bracket, then the app config path.
    assertTrue(settings.contains("INSTALLED_APPS = [\n'reviews.apps.ReviewsConfig']"), settings);
  }

  /** shell opens the Python console the registered factory makes: on a Django project folder, its Django console. */
  @Test
  void theShellCommandOpensTheDjangoConsole(@TempDir Path folder) throws Exception {
    // manage.py sets DJANGO_SETTINGS_MODULE to site1.settings, and the printed setup is expected
    // to echo it.
    Project project = HostFixture.open(folder, "/usr/bin/python3", new String[][]{
      {"manage.py", "import os\nos.environ.setdefault('DJANGO_SETTINGS_MODULE', 'site1.settings')\n"}, {"site1/__init__.py", ""},
      {"site1/settings.py", "SECRET_KEY = 'x'\nINSTALLED_APPS = []\nDATABASES = {}\n"}});
    CommandConsole console = openConsole(ModuleManager.getInstance(project).getModules()[0]);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The checked output is what the shell command prints to System.out, not the command console's
    // text, so the stream is captured, and the finally block puts it back even if execute throws.
    System.setOut(new PrintStream(printed, true));
    try {
      console.execute("shell", null);
    }
    finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("DJANGO_SETTINGS_MODULE: site1.settings") && printed.toString().contains("django.setup()"),
               printed + "\n" + console.getText());
  }

  private CommandConsole openConsole(Module module) {
    AnActionEvent event = AnActionEvent.createFromDataContext("MainMenu", new Presentation(), dataId ->
      CommonDataKeys.PROJECT.getName().equals(dataId) ? module.getProject() : PlatformCoreDataKeys.MODULE.getName().equals(dataId) ? module : null);
    ActionManager.getInstance().getAction("Django.RunManageTask").actionPerformed(event);
    // The console is read back as the last one opened, so nothing may open another console between
    // the action and this call.
    return CommandLineConsoleApiKt.getLastOpened();
  }
}
