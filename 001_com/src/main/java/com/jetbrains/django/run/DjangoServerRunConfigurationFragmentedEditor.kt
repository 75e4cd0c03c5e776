/*
 * Builds the fragmented settings editor for a Django server run configuration. customizeFragments
 * creates fragments for a custom run command, host, port, extra options, the test-server and
 * no-reload tags, a browser URL and a JavaScript-debugger tag. Each fragment has reset and apply
 * lambdas that copy values between the configuration and its Swing component. Document listeners
 * on the host and port fields keep currentHost and currentPort current as the user types, and the
 * browser fragment reads those two fields to prefill a URL when it is shown. Further listeners tie
 * the browser fragment to the debugger tag and pair the test-server tag with two other fragments
 * for single selection.
 */
package com.jetbrains.django.run

import com.intellij.execution.ui.CommandLinePanel
import com.intellij.execution.ui.FragmentedSettingsUtil
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.intellij.execution.ui.TagButton
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.components.JBTextField
import com.intellij.ui.util.setPreferredWidth
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.python.run.configuration.AbstractPythonConfigurationFragmentedEditor
import java.awt.BorderLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.Document

/**
 * The mutable fields below are never written to the configuration; setBrowserUrl is their only
 * reader.
 */
class DjangoServerRunConfigurationFragmentedEditor(runConfiguration: DjangoServerRunConfiguration) :
  AbstractPythonConfigurationFragmentedEditor<DjangoServerRunConfiguration>(runConfiguration) {

  /**
   * Fallback host, used when the host field is blank and again in setBrowserUrl when currentHost
   * is empty.
   */
  private val defaultHost: String = "127.0.0.1"
  /**
   * Seeded from the stored configuration, so a URL built before the host field fires any event
   * still uses the saved host.
   */
  private var currentHost: String = runConfiguration.host
  /**
   * Null means no port, and setBrowserUrl then leaves out the colon suffix.
   */
  private var currentPort: Int? = runConfiguration.port
  /**
   * Set by the first componentHidden event of the browser fragment's component, which is ignored
   * instead of clearing the URL field; every later hide clears it.
   */
  private var initialSetUpDone = false

  /**
   * The add order sets the order of the fragment list. The three fragments passed to
   * manageMutuallyExclusiveDjangoConfigurations are the same instances added to the list.
   */
  override fun customizeFragments(fragments: MutableList<SettingsEditorFragment<DjangoServerRunConfiguration, *>>) {

    val customRunCommandElement = createCustomRunCommandFragment()
    fragments.add(customRunCommandElement)

    addHostAndPortFragments(fragments)
    addDjangoAdditionalOptionsFragments(fragments)

    val isRunTestServer: SettingsEditorFragment<DjangoServerRunConfiguration, *> = createDjangoRunTestServerFragment()
    val runNoReload: SettingsEditorFragment<DjangoServerRunConfiguration, *> = createDjangoNoReloadFragment()

    fragments.add(isRunTestServer)
    fragments.add(runNoReload)

    addDjangoBrowserRunAndJsDebuggerFragments(fragments)

    manageMutuallyExclusiveDjangoConfigurations(isRunTestServer, customRunCommandElement, runNoReload)
  }

  /**
   * The fragment starts selected only when a custom command is stored. Apply trims the text and
   * turns the custom-command flag on exactly when the result is non-empty, so "  " stores "" and
   * clears the flag.
   */
  private fun createCustomRunCommandFragment(): SettingsEditorFragment<DjangoServerRunConfiguration, *> {
    val customRunCommandEditor = RawCommandLineEditor()
    customRunCommandEditor.editorField.emptyText.text = DjangoBundle.message("django.server.run.config.fragments.custom.run.command")
    CommandLinePanel.setMinimumWidth(customRunCommandEditor, 500)

    return SettingsEditorFragment<DjangoServerRunConfiguration, RawCommandLineEditor>(
      /* id = */ "django.custom.run.command",
      /* name = */ DjangoBundle.message("django.server.run.config.fragments.custom.run.command"),
      /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
      /* component = */ customRunCommandEditor,
      /* type = */ SettingsEditorFragmentType.COMMAND_LINE,
      /* reset = */ { config, field -> field.text = config.customRunCommand },
      /* apply = */ { config, field ->
        config.customRunCommand = field.text.trim()
        config.setUseCustomRunCommand(config.customRunCommand.isNotEmpty())
      },
      /* initialSelection = */ { config -> config.customRunCommand.isNotEmpty() }
    ).apply {
      (customRunCommandEditor.editorField as JBTextField).emptyText.text =
        DjangoBundle.message("django.server.run.config.fragments.custom.run.command")
      FragmentedSettingsUtil.setupPlaceholderVisibility(customRunCommandEditor.editorField)
      setHint(DjangoBundle.message("django.server.run.config.fragments.custom.run.command.hint"))
      setActionHint(DjangoBundle.message("django.server.run.config.fragments.custom.run.command.hint"))
    }
  }

  /**
   * Both fragments start selected. On apply the host is trimmed and the port goes through
   * parsePortValue, so an empty port field stores null and a non-numeric one makes apply fail with
   * ConfigurationException.
   */
  private fun addHostAndPortFragments(fragments: MutableList<SettingsEditorFragment<DjangoServerRunConfiguration, *>>) {
    // Preferred width for the port editor, far narrower than the 500 minimum given to the command
    // and options editors.
    val portFragmentWidth = 80

    // Host Fragment
    val hostEditor = RawCommandLineEditor()
    val hostFragment = SettingsEditorFragment<DjangoServerRunConfiguration, RawCommandLineEditor>(
      /* id = */ "django.host",
      /* name = */ DjangoBundle.message("django.server.run.config.fragments.host"),
      /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
      /* component = */ hostEditor,
      /* type = */ SettingsEditorFragmentType.COMMAND_LINE,
      /* reset = */ { config, field -> field.text = config.host },
      /* apply = */ { config, field ->
        config.host = field.text.trim()
      },
      /* initialSelection = */ { true }
    )
    hostEditor.editorField.emptyText.text =
      DjangoBundle.message("django.server.run.config.fragments.host.placeholder")
    hostFragment.setHint(DjangoBundle.message("django.server.run.config.fragments.host"))
    hostFragment.setActionHint(DjangoBundle.message("django.server.run.config.fragments.host"))
    FragmentedSettingsUtil.setupPlaceholderVisibility(hostEditor.editorField)

    // Port Fragment
    val portEditor = RawCommandLineEditor()
    val portFragment = SettingsEditorFragment<DjangoServerRunConfiguration, RawCommandLineEditor>(
      /* id = */ "django.port",
      /* name = */ DjangoBundle.message("django.server.run.config.fragments.port"),
      /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
      /* component = */ portEditor,
      /* type = */ SettingsEditorFragmentType.COMMAND_LINE,
      /* reset = */ { config, field -> field.text = config.port?.toString() ?: "" },
      /* apply = */ { config, field ->
        config.port = parsePortValue(field.text)
      },
      /* initialSelection = */ { true }
    )
    portEditor.editorField.emptyText.text =
      DjangoBundle.message("django.server.run.config.fragments.port.placeholder")
    portEditor.setPreferredWidth(portFragmentWidth)
    portFragment.setHint(DjangoBundle.message("django.server.run.config.fragments.port"))
    portFragment.setActionHint(DjangoBundle.message("django.server.run.config.fragments.port"))
    FragmentedSettingsUtil.setupPlaceholderVisibility(portEditor.editorField)

    // Add listeners to keep currentHost and currentPort in sync with UI
    hostEditor.editorField.document.addSameOperationDocumentListener {
      val text = hostEditor.editorField.text
      val trimmedText = text.trim()
      currentHost = if (trimmedText.isEmpty()) defaultHost else trimmedText
    }

    // The port listener calls the same parser as apply, so a non-numeric character typed here
    // makes parsePortValue throw ConfigurationException inside the document listener; it is caught
    // here and the port is treated as absent until apply reports the error.
    portEditor.editorField.document.addSameOperationDocumentListener {
      val text = portEditor.editorField.text
      // For example, "8000" gives 8000 and "" gives null, while "80x" also gives null here even
      // though it fails apply.
      currentPort = try {
        parsePortValue(text)
      }
      catch (e: ConfigurationException) {
        null
      }
    }

    fragments.add(hostFragment)
    fragments.add(portFragment)
  }

  /**
   * Always selected at start; apply stores the trimmed text as it is, with no parsing or splitting
   * here.
   */
  private fun addDjangoAdditionalOptionsFragments(fragments: MutableList<SettingsEditorFragment<DjangoServerRunConfiguration, *>>) {
    val additionalOptionsEditor = RawCommandLineEditor()
    CommandLinePanel.setMinimumWidth(additionalOptionsEditor, 500)
    val additionalOptionsFragment = SettingsEditorFragment<DjangoServerRunConfiguration, RawCommandLineEditor>(
      /* id = */ "django.additional.options",
      /* name = */ DjangoBundle.message("django.server.run.config.fragments.additional.options"),
      /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
      /* component = */ additionalOptionsEditor,
      /* type = */ SettingsEditorFragmentType.COMMAND_LINE,
      /* reset = */ { config, field -> field.text = config.additionalOptions },
      /* apply = */ { config, field -> config.additionalOptions = field.text.trim() },
      /* initialSelection = */ { true }
    )
    additionalOptionsEditor.editorField.emptyText.text =
      DjangoBundle.message("django.server.run.config.fragments.additional.options")
    FragmentedSettingsUtil.setupPlaceholderVisibility(additionalOptionsEditor.editorField)
    additionalOptionsFragment.setHint(DjangoBundle.message("django.server.run.config.fragments.additional.options"))
    additionalOptionsFragment.setActionHint(DjangoBundle.message("django.server.run.config.fragments.additional.options"))
    fragments.add(additionalOptionsFragment)
  }


  /**
   * A tag fragment has no text component: its selection state is read from and written straight to
   * isRunTestServer.
   */
  private fun createDjangoRunTestServerFragment(): SettingsEditorFragment<DjangoServerRunConfiguration, *> {
    return SettingsEditorFragment.createTag<DjangoServerRunConfiguration>(
      /* id = */ "django.test.server",
      /* name = */ DjangoBundle.message("django.server.run.config.fragments.test.server"),
      /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
      /* isSelectedGetter = */ { config -> config.isRunTestServer },
      /* isSelectedSetter = */ { config, value -> config.isRunTestServer = value }
    ).apply {
      setActionHint(DjangoBundle.message("django.server.run.config.fragments.test.server"))
    }
  }

  /**
   * Like the test-server tag, its selection maps to the single boolean isRunNoReload.
   */
  private fun createDjangoNoReloadFragment(): SettingsEditorFragment<DjangoServerRunConfiguration, *> {
    return SettingsEditorFragment.createTag<DjangoServerRunConfiguration>(
      /* id = */ "django.no.reload",
      /* name = */ DjangoBundle.message("django.server.run.config.fragments.no.reload"),
      /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
      /* isSelectedGetter = */ { config -> config.isRunNoReload },
      /* isSelectedSetter = */ { config, value -> config.isRunNoReload = value }
    ).apply {
      setActionHint(DjangoBundle.message("django.server.run.config.fragments.no.reload"))
    }
  }

  /**
   * The browser fragment is of type EDITOR, unlike the command-line fragments, and is inserted
   * through addToFragmentsBeforeEditors, while the debugger tag is appended at the end. The
   * listeners linking the two are installed before either is added.
   */
  private fun addDjangoBrowserRunAndJsDebuggerFragments(fragments: MutableList<SettingsEditorFragment<DjangoServerRunConfiguration, *>>) {
    val browserUrlField = JBTextField()
    val browserUrlComponent = LabeledComponent.create(
      /* component = */ browserUrlField,
      /* text = */ DjangoBundle.message("django.server.run.config.fragments.run.browser.placeholder")
    ).apply {
      // Puts the label to the left of the URL field.
      labelLocation = BorderLayout.WEST
    }

    val browserRunFragment: SettingsEditorFragment<DjangoServerRunConfiguration, LabeledComponent<JBTextField>> =
      SettingsEditorFragment<DjangoServerRunConfiguration, LabeledComponent<JBTextField>>(
        /* id = */ "django.run.in.browser",
        /* name = */ DjangoBundle.message("django.server.run.config.fragments.run.browser.placeholder"),
        /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
        /* component = */ browserUrlComponent,
        /* type = */ SettingsEditorFragmentType.EDITOR,
        /* reset = */ { config, component ->
          val field = component.component
          // A null stored URL shows as an empty field. Apply writes the text back untrimmed, so an
          // empty field stores "" rather than null, and the fragment starts selected only when a
          // non-empty URL is stored.
          field.text = config.browserUrl ?: ""
        },
        /* apply = */ { config, component -> config.browserUrl = component.component.text },
        /* initialSelection = */ { config ->
          !config.browserUrl.isNullOrEmpty()
        }
      ).apply {
        setActionHint(DjangoBundle.message("django.server.run.config.fragments.run.browser.action.hint"))
      }

    val useJavaScriptDebugger = SettingsEditorFragment.createTag<DjangoServerRunConfiguration>(
      /* id = */ "django.launch.javascript.debugger",
      /* name = */ DjangoBundle.message("django.start.js.debugger.automatically"),
      /* group = */ DjangoBundle.message("django.server.run.config.fragments.django.group"),
      /* isSelectedGetter = */ { config -> config.isLaunchJavascriptDebugger },
      /* isSelectedSetter = */ { config, value -> config.isLaunchJavascriptDebugger = value }
    ).apply {
      setActionHint(DjangoBundle.message("django.start.js.debugger.automatically.action.hint"))
    }

    configureRunBrowserAndJsDebugComponentsBehaviour(useJavaScriptDebugger, browserRunFragment, browserUrlField)

    addToFragmentsBeforeEditors(fragments, browserRunFragment)
    fragments.add(useJavaScriptDebugger)
  }

  private fun configureRunBrowserAndJsDebugComponentsBehaviour(
    useJavaScriptDebugger: SettingsEditorFragment<DjangoServerRunConfiguration, TagButton>,
    browserRunFragment: SettingsEditorFragment<DjangoServerRunConfiguration, LabeledComponent<JBTextField>>,
    browserUrlField: JBTextField
  ) {
    // Showing the debugger tag while the browser component is hidden selects the browser fragment,
    // so turning on the debugger also brings up the URL field.
    useJavaScriptDebugger.component().apply {
      addComponentListener(object : ComponentAdapter() {
        override fun componentShown(e: ComponentEvent) {
          if (!browserRunFragment.component().isVisible) {
            browserRunFragment.isSelected = true
          }
        }
      })
    }

    // Blanking the URL deselects the debugger tag, whether the user erased it or componentHidden
    // cleared it. This listener only deselects and never reselects.
    browserUrlField.document.addSameOperationDocumentListener {
      val text = browserUrlField.text
      val isEmpty = text.trim().isEmpty()
      if (isEmpty) {
        useJavaScriptDebugger.isSelected = false
      }
    }

    browserRunFragment.component().addComponentListener(object : ComponentAdapter() {
      override fun componentShown(e: ComponentEvent) {
        (e.component as? JPanel)?.components?.let { panelComponents ->
          (panelComponents[0] as? JBTextField)?.let { field ->
            if (runConfiguration.browserUrl.isNullOrEmpty()) {
              field.text = setBrowserUrl()
            }
            else {
              // Takes the configuration's stored value, not any unsaved text from before the
              // fragment was hidden.
              field.text = runConfiguration.browserUrl
            }
          }
        }
      }

      override fun componentHidden(e: ComponentEvent) {
        // The first hide only sets the flag and returns, keeping the text that reset put in the
        // field. Each later hide empties the field, which through the URL document listener also
        // deselects the debugger tag.
        if (!initialSetUpDone) {
          initialSetUpDone = true
          return
        }
        (e.component as? JPanel)?.components?.let { panelComponents ->
          (panelComponents[0] as? JBTextField)?.let { field ->
            field.text = ""
          }
        }
      }
    })
  }

  /**
   * Both lists contain isRunTestServer, so the custom command and no-reload are each paired only
   * with the test-server tag and not with each other here.
   */
  private fun manageMutuallyExclusiveDjangoConfigurations(
    isRunTestServer: SettingsEditorFragment<DjangoServerRunConfiguration, *>,
    customRunCommandElement: SettingsEditorFragment<DjangoServerRunConfiguration, *>,
    runNoReload: SettingsEditorFragment<DjangoServerRunConfiguration, *>
  ) {
    val testServerAndCustomRunCommandExclusivePair = mutableListOf(
      isRunTestServer,
      customRunCommandElement
    )

    val testServerAndNoReloadExclusivePair = mutableListOf(
      isRunTestServer,
      runNoReload
    )

    addSingleSelectionListeners(testServerAndCustomRunCommandExclusivePair)
    addSingleSelectionListeners(testServerAndNoReloadExclusivePair)
  }

  /**
   * Parses a port value string into an Int.
   *
   * @param value The string to parse.
   * @return The parsed Int, or null if the string is empty.
   * @throws ConfigurationException if the string is not a valid Int.
   */
  internal fun parsePortValue(value: String): Int? {
    // Surrounding whitespace is dropped first, so " 8000 " parses to 8000 and "   " returns null
    // rather than failing.
    val trimmed = value.trim()
    if (trimmed.isEmpty()) return null
    return try {
      trimmed.toInt()
    }
    catch (e: NumberFormatException) {
      // Any text that toInt rejects becomes a ConfigurationException with the bundle's port-error
      // message. That includes "80a" and values past the Int range such as "99999999999".
      throw ConfigurationException(DjangoBundle.message("port-error"))
    }
  }

  private fun setBrowserUrl(): String {
    val host = if (currentHost.isEmpty()) defaultHost else currentHost
    val portSuffix = currentPort?.let { ":$it" } ?: ""
    return "http://$host$portSuffix"
  }

  /**
   * Extension function to add a document listener that performs the same operation
   * for all document events (insert, remove, change).
   */
  private fun Document.addSameOperationDocumentListener(onChange: () -> Unit) {
    // All three callbacks run onChange, so attribute changes trigger it as well as text edits. A
    // setText that replaces existing text can run it twice, once for the remove and once for the
    // insert. Each onChange here rereads the full field text, so repeated calls end in the same
    // state.
    this.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent?) = onChange()
      override fun removeUpdate(e: DocumentEvent?) = onChange()
      override fun changedUpdate(e: DocumentEvent?) = onChange()
    })
  }
}
