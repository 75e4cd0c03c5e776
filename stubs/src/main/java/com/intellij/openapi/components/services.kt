// Stand-in for the IDE host's service() functions: the application's service of a class.
package com.intellij.openapi.components

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().service()

inline fun <reified T : Any> Application.service(): T = getService(T::class.java)

inline fun <reified T : Any> com.intellij.openapi.project.Project.service(): T = getService(T::class.java)
