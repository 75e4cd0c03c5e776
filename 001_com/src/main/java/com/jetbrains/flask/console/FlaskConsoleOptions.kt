/*
 * Keeps the per-project settings for the Flask Python console and stores them in the workspace
 * file. One PyConsoleSettings object, built with a startup script and a default FLASK_APP
 * variable, is returned by getState and overwritten field by field on loadState.
 */
package com.jetbrains.flask.console

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.python.console.PyConsoleOptions.PyConsoleSettings

@State(name = "FlaskConsoleOptions", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class FlaskConsoleOptions : PersistentStateComponent<PyConsoleSettings> {
    /**
     * Python run when the console starts: it extends sys.path, loads the app through Flask's
     * ScriptInfo, merges the app's shell context into locals and prints version and app details.
     */
    private val startingScript = """import sys
sys.path.extend([WORKING_DIR_AND_PYTHON_PATHS])
from flask.cli import ScriptInfo
locals().update(ScriptInfo(create_app=None).load_app().make_shell_context())
print("Python %s on %s\nApp: %s [%s]\nInstance: %s" % (sys.version, sys.platform, app.import_name, app.env, app.instance_path))"""

    private val myState = PyConsoleSettings(startingScript)

    override fun getState(): PyConsoleSettings {
        return myState
    }

    override fun loadState(state: PyConsoleSettings) {
        // Copies into the existing object instead of replacing it, so any reference already
        // returned by getState sees the loaded values.
        XmlSerializerUtil.copyBean<PyConsoleSettings>(state, myState)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FlaskConsoleOptions = project.getService(FlaskConsoleOptions::class.java)
    }

    init {
        // putIfAbsent sets FLASK_APP to app only when the variable has no value yet.
        myState.envs.putIfAbsent("FLASK_APP", "app")
    }
}
