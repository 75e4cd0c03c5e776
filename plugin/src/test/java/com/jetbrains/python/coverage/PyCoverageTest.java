/*
 * Checks coverage support for Python runs. It covers which runner and configuration extension
 * accept which runs, a real coverage.py run of a small script, and the resulting line data and
 * HTML report. It also covers parsing an XML report with remote path mapping, saving and reading
 * suites, and the options page. `configuration` builds a run configuration for a script with the
 * fixed interpreter as SDK home and the script's folder as working directory. Some tests change
 * project-wide state: the project SDK, the runner's path mapper, branch coverage and the HTML
 * output folder. The SDK and path mapper are reset in `finally` blocks, and branch coverage is put
 * back at the end of its test.
 */
package com.jetbrains.python.coverage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.codeEditor.printing.ExportToHTMLSettings;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageOptions;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.coverage.CoverageSuite;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.coverage.DefaultCoverageFileProvider;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.CoverageExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.django.run.DjangoServerRunConfigurationType;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonRunConfigurationExtension;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/** Coverage of Python runs (needs /usr/bin/python3 with coverage.py: Debian's python3-coverage). */
class PyCoverageTest {
  /**
   * Serves as the configuration's SDK home, as the executable of the helper command line, and as
   * the home of the temporary project SDK.
   */
  private static final String PYTHON = "/usr/bin/python3";

  /**
   * The configuration is named after the script's file name and runs from the script's own folder.
   */
  private static PythonRunConfiguration configuration(Path script) {
    PythonRunConfiguration configuration = new PythonRunConfiguration(HostFixture.project(), script.getFileName().toString());
    configuration.setSdkHome(PYTHON);
    configuration.setScriptName(script.toString());
    configuration.setWorkingDirectory(script.getParent().toString());
    return configuration;
  }

  @Test
  void coverageRunnerTakesOnlyCoverageRunsOfPythonConfigurations() throws Exception {
    PythonRunConfiguration configuration = configuration(Files.createTempFile("script", ".py"));
    // The runner is looked up for the coverage executor, and the expected one is the Python
    // coverage runner.
    ProgramRunner<?> runner = ProgramRunner.getRunner(CoverageExecutor.EXECUTOR_ID, configuration);
    assertEquals(PythonCoverageRunner.PYTHON_COVERAGE_RUNNER, runner.getRunnerId());
    assertTrue(runner.createConfigurationData(null) instanceof CoverageRunnerData);
    // The same runner must refuse the plain Run executor.
    assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration));
  }

  @Test
  void registeredExtensionAddsCoverageToPythonRunsButNotToTheDjangoServer() throws Exception {
    // `findExtension` returns the registered instance of the class, so the test checks the real
    // registration and not a new object.
    PythonCoverageRunConfigurationExtension extension =
      PythonRunConfigurationExtension.EP_NAME.findExtension(PythonCoverageRunConfigurationExtension.class);
    assertTrue(extension.isApplicableFor(configuration(Files.createTempFile("script", ".py"))));
    // A Django server template configuration is an `AbstractPythonRunConfiguration` too, yet the
    // extension must not apply to it.
    AbstractPythonRunConfiguration<?> django = (AbstractPythonRunConfiguration<?>)DjangoServerRunConfigurationType.getInstance()
      .getDjangoFactory().createTemplateConfiguration(HostFixture.project());
    assertFalse(extension.isApplicableFor(django));
  }

  @Test
  void gatheredDataGivesCoveredAndMissedLinesAndTheHtmlReport() throws Exception {
    Path dir = Files.createTempDirectory("cov");
    Path script = Files.writeString(dir.resolve("shapes.py"), "def area(kind, size):\n    if kind == 'square':\n        return size * size\n" +
                                                              "    return 3.14 * size * size\n\n\nprint(area('square', 2))\n");
    PythonRunConfiguration configuration = configuration(script);
    // The coverage settings attached to the configuration supply the data-file path, the engine
    // and the runner used below.
    CoverageEnabledConfiguration coverage = PyCoverageEnabledConfiguration.getFrom(configuration);
    // what a coverage run of the configuration executes: the coverage helper's run on the data file
    GeneralCommandLine commandLine = PythonHelper.COVERAGE.newCommandLine(PYTHON, List.of("run", script.toString()));
    // The configuration's coverage file path goes into the process environment, and the suite
    // below reads back the same path.
    PyCoverageUtil.addCoverageFileEnv(commandLine, coverage.getCoverageFilePath());
    commandLine.withWorkDirectory(dir.toString());
    OSProcessHandler process = new OSProcessHandler(commandLine);
    process.startNotify();
    // `waitFor` gives up after 120000 ms, two minutes, and returns false, which fails the test.
    assertTrue(process.waitFor(120_000));

    CoverageSuite suite = coverage.getCoverageEngine().createCoverageSuite(
      coverage.getCoverageRunner(), "shapes", new DefaultCoverageFileProvider(new File(coverage.getCoverageFilePath())), coverage);
    // Per-file data is keyed by the script's absolute path.
    ClassData file = suite.getCoverageData().getClassData(script.toString());
    List<Integer> covered = new ArrayList<>();
    List<Integer> missed = new ArrayList<>();
    for (Object line : file.getLines()) {
      // The `instanceof` check skips null slots in the lines array. Lines with at least one hit
      // count as covered and the rest as missed.
      if (line instanceof LineData data) (data.getHits() > 0 ? covered : missed).add(data.getLineNumber());
    }
    assertEquals(List.of(1, 2, 3, 7), covered);
    assertEquals(List.of(4), missed);

    Project project = HostFixture.project();
    CoverageEngine engine = suite.getCoverageEngine();
    CoverageSuitesBundle bundle = new CoverageSuitesBundle(suite);
    Path out = dir.resolve("html");
    // The report is written to `dir/html`, which sets an output folder shared by the whole
    // project.
    ExportToHTMLSettings.getInstance(project).OUTPUT_DIRECTORY = out.toString();
    engine.generateReport(project, null, bundle);   // no interpreter in the project yet
    // Report generation posts work to the UI thread, so the message is only checked after that
    // work has run.
    flushUiThread();
    // With no project SDK, generation stops with this message instead of writing a report.
    assertEquals("Module not Found: No module with valid Python sdk found", Messages.getLastMessage());
    // The project SDK points at the same interpreter only for the second attempt. It is cleared in
    // `finally` so other tests see a project without an SDK.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), PYTHON, null));
    try {
      engine.generateReport(project, null, bundle);
      flushUiThread();
    }
    finally {
      ProjectRootManager.getInstance(project).setProjectSdk(null);
    }
    assertTrue(Files.exists(out.resolve("index.html")));
    assertEquals("Report Generated: Report generated in " + out, Messages.getLastMessage());
  }

  @Test
  void reportPathsAreResolvedAgainstTheSourceRootAndMappedBackFromTheRemoteMachine() throws Exception {
    // Called only so the host project exists before the runner is looked up.
    HostFixture.project();
    PyCoverageRunner runner = CoverageRunner.getInstance(PyCoverageRunner.class);
    Element report = new SAXBuilder().build(new StringReader(
      "<coverage><sources><source>/remote/app</source></sources><packages><package><classes>" +
      "<class filename='pkg/m.py'><lines><line number='2' hits='1'/><line number='3' hits='0'/></lines></class>" +
      "</classes></package></packages></coverage>")).getRootElement();
    PathMappingSettings mappings = new PathMappingSettings();
    // With the local `/home/me/app` mapped to the remote `/remote/app`, the file
    // `/remote/app/pkg/m.py` resolves to `/home/me/app/pkg/m.py`, the key queried below.
    mappings.add(new PathMappingSettings.PathMapping("/home/me/app", "/remote/app"));
    runner.setPathMapper(mappings);
    try {
      ClassData file = runner.parseXmlReport(report).getClassData("/home/me/app/pkg/m.py");
      assertNull(file.getLineData(1));
      assertEquals(1, file.getLineData(2).getHits());
      assertEquals(0, file.getLineData(3).getHits());
    }
    finally {
      // The runner is a shared instance, so its mapper is cleared even when an assertion fails.
      runner.setPathMapper(null);
    }
  }

  @Test
  void suiteKeepsItsWorkingDirectoryAndAnEmptyOneComesBackAsNone() {
    HostFixture.project();
    // The registered Python engine is used so that `createEmptyCoverageSuite` returns a
    // `PyCoverageSuite`.
    CoverageEngine engine = CoverageEngine.EP_NAME.getExtensionList().stream().filter(e -> e instanceof PyCoverageEngine).findFirst().orElseThrow();
    PyCoverageSuite suite = new PyCoverageSuite("s", null, 0, false, false, false, null, "/work/dir", (PyCoverageEngine)engine, null);
    Element element = new Element("suite");
    // The suite is written to an element and read back into an empty suite, checking that the
    // working folder survives the round trip.
    suite.writeExternal(element);
    PyCoverageSuite read = (PyCoverageSuite)engine.createEmptyCoverageSuite(null);
    read.readExternal(element);
    assertEquals("/work/dir", read.getWorkingDirectory());

    // The same element is rewritten with an empty working folder, which must read back as null.
    new PyCoverageSuite("s", null, 0, false, false, false, null, "", (PyCoverageEngine)engine, null).writeExternal(element);
    read.readExternal(element);
    assertNull(read.getWorkingDirectory());
  }

  @Test
  void settingsPageShowsAndAppliesBothOptions() {
    Project project = HostFixture.project();
    // The first registered coverage options page is expected to be the Python one.
    CoverageOptions options = new ExtensionPointName<CoverageOptions>("com.intellij.coverageOptions").getRegistrations().get(0).createInstance(project);
    List<JCheckBox> boxes = new ArrayList<>();
    collect(options.createOptionsPanel(), boxes);
    // `reset` loads the provider's current values into the check boxes.
    options.reset();
    PyCoverageOptionsProvider provider = PyCoverageOptionsProvider.getInstance(project);
    // The boxes are collected depth-first: first the bundled coverage.py option, then branch
    // coverage.
    assertEquals(List.of(provider.isUseBundledCoveragePy(), provider.getBranchCoverage()), boxes.stream().map(JCheckBox::isSelected).toList());
    assertFalse(options.isModified());

    boolean branch = provider.getBranchCoverage();
    // Flipping the second box marks the page modified, and `apply` writes the flipped value to the
    // provider.
    boxes.get(1).setSelected(!branch);
    assertTrue(options.isModified());
    options.apply();
    assertEquals(!branch, provider.getBranchCoverage());
    // The provider is project-level, so its original value is restored for later tests.
    provider.setBranchCoverage(branch);
  }

  /**
   * Walks depth-first. Because `JCheckBox` is itself a Container, the `else` keeps the walk from
   * descending into a box's children.
   */
  private static void collect(Component c, List<JCheckBox> boxes) {
    if (c instanceof JCheckBox box) boxes.add(box);
    else if (c instanceof Container container) for (Component child : container.getComponents()) collect(child, boxes);
  }

  /**
   * Two waits in a row let tasks that the first batch posts to the UI thread run as well, before
   * the caller checks the message.
   */
  private static void flushUiThread() throws Exception {
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> { });
  }
}
