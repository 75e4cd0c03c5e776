package com.jetbrains.django

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.jetbrains.django.ui.DjangoBundle

/**
 * Reports a Django run configuration whose module is not set or has no Django support. The check goes on (the
 * callers do not stop the run for it): the user is told in a warning notification to select a Django module.
 */
fun reportNoDjangoOnModule(project: Project) {
  // The group is looked up by the id "Django". The text comes from DjangoBundle and is shown as a
  // warning for this project only, so the run still goes on.
  NotificationGroupManager.getInstance().getNotificationGroup("Django")
    .createNotification(DjangoBundle.message("django.please.select.django.module"), NotificationType.WARNING)
    .notify(project)
}

/**
 * The environment a Django process starts with. The run configuration's variables are passed as they are; the
 * Windows 10 flag and the IDE's own environment are the inputs an adjustment would depend on, and none is known to
 * be needed, so the result is a copy of [env].
 */
@Suppress("UNUSED_PARAMETER")
fun fixEnvsIfNeeded(isWin10OrNewer: Boolean, env: Map<String, String>, systemEnv: Map<String, String>): Map<String, String> =
  LinkedHashMap(env)
