@file:JvmName("FlaskConfigurationKt")

package com.jetbrains.flask.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleServiceManager

const val FLASK_ID: String = "Flask"

/**
 * Looks up the module's FlaskConfiguration service, and the !! throws if the module has none
 * registered.
 */
fun getFlaskConfiguration(module: Module): FlaskConfiguration {
    return ModuleServiceManager.getService(module, FlaskConfiguration::class.java)!!
}
