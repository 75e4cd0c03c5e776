/*
 * Provides the package logger, with the category "#com.jetbrains.python.profiler".
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.diagnostic.Logger

val packageName: String
  get() = "com.jetbrains.python.profiler"

val LOG = Logger.getInstance("#$packageName")
