// Stand-in for the host Python plug-in's runUnderProgress(): only what this plug-in calls.
@file:JvmName("ProgressManagerExt")
package com.jetbrains.extensions.python

import com.intellij.openapi.progress.ProgressManager

/** Runs the code under a progress titled so; the stand-in runs it at once. */
fun <T> ProgressManager.runUnderProgress(title: String, code: () -> T): T = code()
