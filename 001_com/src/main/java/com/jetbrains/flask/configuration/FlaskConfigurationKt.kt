/*
 * Fetches a module's FlaskConfiguration service; the !! throws if the module has none.
 */
@file:JvmName("FlaskConfigurationKt")

package com.jetbrains.flask.configuration

import com.intellij.openapi.module.Module

const val FLASK_ID = "Flask"

fun getFlaskConfiguration(module: Module) =
        module.getService(FlaskConfiguration::class.java)!!
