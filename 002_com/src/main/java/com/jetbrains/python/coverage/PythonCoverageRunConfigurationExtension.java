/*
 * Adds coverage collection to Python run configurations other than Django server ones. When the
 * coverage runner launches a process, patchCommandLine sets environment variables, chooses between
 * bundled and installed coverage.py, and puts the coverage helper with "run" and its options into
 * a "Coverage" parameter group. For remote interpreters it either maps the coverage file's folder
 * to a fixed remote folder or asks for a temporary remote file. attachToProcess then either hands
 * the process to CoverageHelper or, for remote SDKs without their own attach handling, copies the
 * results back after the process ends and processes them in a background task. Coverage settings
 * are persisted through CoverageHelper, and a failed import check throws an exception whose links
 * install coverage.py or enable the bundled copy.
 */
package com.jetbrains.python.coverage;

import com.google.common.collect.Lists;
import com.intellij.coverage.CoverageDataManagerImpl;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageHelper;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.intellij.remote.RemoteProcessControl;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.django.run.DjangoServerRunConfiguration;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.packaging.PyPackageManagerUI;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.packaging.PyRequirement;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.remote.PyCredentialsContribution;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSdkCredentials;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PythonRunConfigurationExtension;
import com.jetbrains.python.sdk.CredentialsTypeExChecker;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PythonCoverageRunConfigurationExtension extends PythonRunConfigurationExtension {
    private final static Logger LOG = Logger.getInstance(PythonCoverageRunConfigurationExtension.class.getName());
    private static final String ID = "PythonCoverageRunConfigurationExtension";
    public static final String RUN_COVERAGE = "PYCHARM_RUN_COVERAGE";
    /**
     * Name of the environment variable that carries the bundled helper's path when the installed
     * coverage.py is used instead.
     */
    private static final String BUNDLED_COVERAGE_PATH = "BUNDLED_COVERAGE_PATH";
    /**
     * Name of the environment variable set to "1" for remote interpreters whose credentials
     * contribution does not handle coverage patching itself.
     */
    private static final String CREATE_TEMP_COVERAGE_FILE = "CREATE_TEMP_COVERAGE_FILE";
    private static final String COLLECTING_COVERAGE_DATA_TITLE = "Collecting Coverage Data";
    private static final String ERROR_COLLECTING_COVERAGE_DATA_TITLE = "Error Collecting Coverage Data";

    @NotNull
    public String getSerializationId() {
        return ID;
    }

    @Override
    public void attachToProcess(@NotNull final AbstractPythonRunConfiguration configuration,
                                @NotNull final ProcessHandler handler,
                                RunnerSettings runnerSettings) {

        // The remote branch is taken only for a remote SDK whose credentials contribution does not
        // report isSpecificCoverageAttach; every other case is delegated to CoverageHelper at the
        // bottom.
        if (PythonSdkType.isRemote(configuration.getSdk()) && !new CredentialsTypeExChecker() {
            @Override
            protected boolean checkLanguageContribution(PyCredentialsContribution languageContribution) {
                return languageContribution.isSpecificCoverageAttach();
            }
        }.check(configuration.getSdk())) {
            final PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
            // Without a remote interpreter manager the results cannot be copied back, so this
            // fails before any listener is registered.
            if (manager == null) throw new PythonRemoteInterpreterManager.PyRemoteInterpreterRuntimeException();
            // The suite is reset before the CoverageRunnerData check, so this happens on every run
            // that takes this branch, including runs that are not coverage runs.
            CoverageHelper.resetCoverageSuit(configuration);
            if (!(runnerSettings instanceof CoverageRunnerData)) {
                return;
            }
            // Collection waits until the process terminates, because the remote coverage file is
            // complete only then.
            handler.addProcessListener(new ProcessAdapter() {
                @Override
                public void processTerminated(@NotNull ProcessEvent event) {
                    // The handler is used as a RemoteProcessControl to get both the path mappings
                    // for the runner and the file mappings for the copy.
                    final RemoteProcessControl remoteProcessHandler = ((RemoteProcessControl)handler);
                    final Sdk sdk = configuration.getSdk();
                    final PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
                    try {
                        // A failure while getting credentials or setting up the mapper is reported
                        // through the outer catch, and no background task is started.
                        final PyRemoteSdkCredentials credentials = data.getRemoteSdkCredentials(false);
                        ((PyCoverageRunner)CoverageRunner.getInstance(PyCoverageRunner.class)).setPathMapper(remoteProcessHandler.getMappingSettings());
                        final Project project = configuration.getProject();
                        // The copy has to finish before processGatheredCoverage runs, because
                        // processing reads the local files the copy produces. Both steps run in
                        // one background task.
                        runProcessWithProgressAsynchronously(project, COLLECTING_COVERAGE_DATA_TITLE, () -> {
                            try {
                                manager.copyFromRemote(sdk, project, credentials, remoteProcessHandler.getFileMappings());
                                CoverageDataManagerImpl.processGatheredCoverage(configuration);
                            }
                            catch (Exception e1) {
                                // Any failure in either step is shown as a modal error dialog
                                // rather than being rethrown from the background thread.
                                showErrorDialogAndWait(e1, ERROR_COLLECTING_COVERAGE_DATA_TITLE);
                            }
                        });
                    }
                    catch (Exception e) {
                        showErrorDialogAndWait(e, ERROR_COLLECTING_COVERAGE_DATA_TITLE);
                    }
                }
            });
        }
        else {
            CoverageHelper.attachToProcess(configuration, handler, runnerSettings);
        }
    }

    /**
     * Wraps the runnable in a backgroundable task with its own indicator. invokeAndWait creates
     * and starts the task on the UI thread, so the caller waits only until the task is started,
     * not until it finishes.
     */
    private static void runProcessWithProgressAsynchronously(@NotNull final Project project,
                                                             @NotNull final String title,
                                                             @NotNull final Runnable runnable) {
        final Task.Backgroundable task = new Task.Backgroundable(project, title) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // If the project was disposed before the task got to run, the work is skipped.
                if (project.isDisposed()) return;
                runnable.run();
            }
        };
        ApplicationManager.getApplication().invokeAndWait(() -> {
            final BackgroundableProcessIndicator indicator = new BackgroundableProcessIndicator(task);
            // A determinate indicator is requested instead of the default spinning one.
            indicator.setIndeterminate(false);
            ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, indicator);
        });
    }

    /**
     * Shows the dialog on the UI thread and blocks until it is closed, so the listener and
     * background-task code can call it from any thread.
     */
    private static void showErrorDialogAndWait(@NotNull final Exception e, @NotNull final String title) {
        UIUtil.invokeAndWaitIfNeeded(
                (Runnable)() -> Messages.showErrorDialog(e.getMessage(), title)
        );
    }

    @Override
    protected void readExternal(@NotNull final AbstractPythonRunConfiguration runConfiguration, @NotNull final Element element)
            throws InvalidDataException {
        // Persistence of the coverage settings is delegated entirely to CoverageHelper, both here
        // and in writeExternal.
        CoverageHelper.doReadExternal(runConfiguration, element);
    }

    @Override
    protected void writeExternal(@NotNull final AbstractPythonRunConfiguration runConfiguration, @NotNull final Element element)
            throws WriteExternalException {
        CoverageHelper.doWriteExternal(runConfiguration, element);
    }

    protected String getEditorTitle() {
        return CoverageEngine.getEditorTitle();
    }

    @Override
    protected boolean isApplicableFor(@NotNull final AbstractPythonRunConfiguration configuration) {
        // Django server configurations never get this extension; every other Python configuration
        // does.
        return !(configuration instanceof DjangoServerRunConfiguration);
    }

    @Override
    protected boolean isEnabledFor(@NotNull final AbstractPythonRunConfiguration applicableConfiguration,
                                   final RunnerSettings runnerSettings) {
        // Null runner settings count as enabled, as well as settings created by a coverage runner.
        return runnerSettings == null || runnerSettings instanceof CoverageRunnerData;
    }

    @Override
    protected void patchCommandLine(@NotNull final AbstractPythonRunConfiguration configuration,
                                    final RunnerSettings runnerSettings,
                                    @NotNull final GeneralCommandLine cmdLine,
                                    @NotNull final String runnerId) throws ExecutionException {
        // Only runs whose settings came from a coverage runner are patched; a plain run keeps its
        // command line unchanged.
        if (!(runnerSettings instanceof CoverageRunnerData)) {
            return;
        }
        final PyCoverageEnabledConfiguration covEnabledConfig = PyCoverageEnabledConfiguration.getFrom(configuration);
        // Every applicable configuration is assumed to carry coverage settings; the assert checks
        // this only when assertions are enabled.
        assert covEnabledConfig != null;
        // Patching is limited to PythonCoverageRunner. Any other runner id leaves the command line
        // untouched even when it has coverage data.
        if (PythonCoverageRunner.PYTHON_COVERAGE_RUNNER.equals(runnerId)) {

            // The local coverage file path is set first; in the specific-patch case below it is
            // replaced by the remote path.
            PyCoverageUtil.addCoverageFileEnv(cmdLine, covEnabledConfig.getCoverageFilePath());
            PyCoverageUtil.addRunCoverageEnv(cmdLine);
            // The bundled helper is added to PYTHONPATH when the project option asks for it.
            // Otherwise the interpreter must be able to import coverage itself.
            if (useBundledCoverage(configuration)) {
                PythonHelper.COVERAGEPY.addToPythonPath(cmdLine.getEnvironment());
            }
            else {
                //even with installed coverage, the bundled coverage path is still passed
                cmdLine.getEnvironment().put(BUNDLED_COVERAGE_PATH, PythonHelper.COVERAGEPY.getPythonPathEntry());

                if (!isCoverageAvailable(configuration.getModule(), configuration.getInterpreterPath())) {
                    // The run is aborted before launch with an exception whose message links to
                    // the two remedies.
                    throw new CoverageNotImportableException(configuration.getProject(), configuration.getSdk());
                }
            }

            // The group receives the coverage helper, then "run", then an optional "--branch",
            // then the omit pattern.
            final ParamsGroup group = cmdLine.getParametersList().getParamsGroup("Coverage");
            PythonHelper.COVERAGE.addToGroup(group, cmdLine);
            group.addParameter("run");

            PyCoverageOptionsProvider coverageOptionsProvider = PyCoverageOptionsProvider.getInstance(configuration.getProject());
            if (coverageOptionsProvider.getBranchCoverage()) {
                group.addParameter("--branch");
            }
            // Excludes the helper scripts from the report. For a helpers root of /x/helpers the
            // parameter is --omit="/x/helpers*"; the quotes keep paths containing spaces intact.
            group.addParameter("--omit=\"" + PythonHelpersLocator.getHelpersRoot().getAbsolutePath() + "*\"");

            // The contribution that handles coverage patching itself gets an explicit mapping and
            // the remote file path; other remote SDKs only get the temporary-file flag.
            if (new CredentialsTypeExChecker() {
                @Override
                protected boolean checkLanguageContribution(PyCredentialsContribution languageContribution) {
                    return languageContribution.isSpecificCoveragePatch();
                }
            }.check(configuration.getSdk())) {
                String coverageFilePath = covEnabledConfig.getCoverageFilePath();
                // For example, a local file /tmp/cov/a.coverage maps its folder /tmp/cov to
                // /opt/.pycharm_coverage, so the process is told to write
                // /opt/.pycharm_coverage/a.coverage.
                final PathMappingSettings mappings = createCoverageFileMappings(coverageFilePath);
                // The mappings are attached to the command line as user data so that the remote
                // interpreter manager can apply them.
                cmdLine.putUserData(PythonRemoteInterpreterManager.ADDITIONAL_MAPPINGS, mappings);
                final String remote = mappings.convertToRemote(coverageFilePath);
                PyCoverageUtil.addCoverageFileEnv(cmdLine, remote);

            }
            else if (PythonSdkType.isRemote(configuration.getSdk())) {
                //remote interpreter: create a temporary file for the coverage report
                cmdLine.getEnvironment().put(CREATE_TEMP_COVERAGE_FILE, "1");
            }
        }
    }


    /**
     * Builds a single mapping from the coverage file's parent folder to the fixed remote folder,
     * so the file keeps its name on both sides.
     */
    private static PathMappingSettings createCoverageFileMappings(String coverageFilePath) {
        PathMappingSettings mappingSettings = new PathMappingSettings();
        mappingSettings.add(new PathMappingSettings.PathMapping(new File(coverageFilePath).getParent(), "/opt/.pycharm_coverage"));
        return mappingSettings;
    }

    /**
     * The exception's message holds HTML links whose href values are the INSTALL and ENABLE
     * constants, and the exception also acts as the hyperlink listener for them.
     */
    private static class CoverageNotImportableException extends ExecutionException implements HyperlinkListener {
        private static final String INSTALL = "INSTALL";
        private static final String ENABLE = "ENABLE";
        private final Project myProject;
        private final Sdk mySdk;

        private CoverageNotImportableException(Project project, Sdk sdk) {
            // The install link appears only when package management is enabled for the SDK;
            // otherwise the same advice is given as plain text.
            super("Coverage is not importable in this environment. " +
                    (PyPackageUtil.packageManagementEnabled(sdk) ?
                            "Please <a href=\"" + INSTALL + "\">install coverage.py</a>" :
                            "Please install coverage.py") +
                    " to selected interpreter or <a href=\"" + ENABLE + "\">enable</a> 'Use bundled coverage' in Settings | Coverage");
            myProject = project;
            mySdk = sdk;
        }

        @Override
        public void hyperlinkUpdate(HyperlinkEvent event) {
            // Only clicks are handled. The event description is the href of the clicked link and
            // selects the action.
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                if (INSTALL.equals(event.getDescription())) {
                    installCoverage(myProject, mySdk);
                }
                else if (ENABLE.equals(event.getDescription())) {
                    enableBundled(myProject);
                }
            }
        }
    }

    private static void enableBundled(Project project) {
        // Turns on the project option that useBundledCoverage reads, so the next launch takes the
        // bundled branch and skips the import check.
        PyCoverageOptionsProvider.getInstance(project).setUseBundledCoveragePy(true);
    }

    private static void installCoverage(Project project, Sdk sdk) {
        // The listener ignores start and finish, so no result is reported back from here.
        final PyPackageManagerUI ui = new PyPackageManagerUI(project, sdk, new PyPackageManagerUI.Listener() {
            @Override
            public void started() {
            }

            @Override
            public void finished(List<ExecutionException> exceptions) {
            }
        });
        // Requests the single "coverage" package with no extra install arguments.
        ui.install(Lists.newArrayList(new PyRequirement("coverage")), Collections.emptyList());
    }

    private static boolean useBundledCoverage(AbstractPythonRunConfiguration configuration) {
        PyCoverageOptionsProvider optionsProvider = PyCoverageOptionsProvider.getInstance(configuration.getProject());
        return optionsProvider.isUseBundledCoveragePy();
    }

    @Override
    public void validateConfiguration(@NotNull AbstractPythonRunConfiguration configuration, boolean isExecution)
            throws Exception {

    }

    private static boolean isCoverageAvailable(@Nullable Module module,
                                               @Nullable String sdkHome) {
        // Returns false when no SDK is registered for the interpreter path or when the
        // configuration has no module.
        Sdk pythonSdk = PythonSdkType.findSdkByPath(sdkHome);
        if (pythonSdk != null && module != null) {
            PyQualifiedNameResolveContext context =
                    PyResolveImportUtil.fromSdk(module.getProject(), pythonSdk);
            // Tries to resolve the top-level name "coverage" against the SDK's paths; any result
            // at all counts as importable.
            List<PsiElement> results =
                    PyResolveImportUtil.resolveQualifiedName(
                            QualifiedName.fromDottedString("coverage"), context);
            return !results.isEmpty();
        }
        return false;
    }

    @Override
    protected void extendCreatedConfiguration(@NotNull AbstractPythonRunConfiguration configuration,
                                              @NotNull Location location) {
    }

    @Override
    protected void extendTemplateConfiguration(@NotNull AbstractPythonRunConfiguration configuration) {
        final PyCoverageEnabledConfiguration conf = PyCoverageEnabledConfiguration.getFrom(configuration);
        // A template configuration is expected to carry coverage settings, and it is set to track
        // test folders and to use PyCoverageRunner.
        LOG.assertTrue(conf != null);
        conf.setTrackTestFolders(true);
        conf.setCoverageRunner(CoverageRunner.getInstance(PyCoverageRunner.class));
    }
}
