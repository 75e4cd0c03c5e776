/*
 * Persisted string options for the FastAPI run. Extra options default to --reload.
 */
package com.jetbrains.fastapi

import com.intellij.execution.configurations.ModuleBasedConfigurationOptions

class FastApiRunOptions : ModuleBasedConfigurationOptions() {
  var file by string()
  var appName by string()
  var additionalOptions by string("--reload")
}
