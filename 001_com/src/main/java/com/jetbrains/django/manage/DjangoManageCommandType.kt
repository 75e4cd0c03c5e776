/*
 * Maps manage.py command names to a fixed set of enum constants, with OTHER as the fallback for
 * any name not listed.
 */
package com.jetbrains.django.manage

enum class DjangoManageCommandType(val commandName: String) {
  VERSION("version"),
  CHECK("check"),
  COMPILEMESSAGES("compilemessages"),
  CREATECACHETABLE("createcachetable"),
  DBSHELL("dbshell"),
  DIFFSETTINGS("diffsettings"),
  DUMPDATA("dumpdata"),
  FLUSH("flush"),
  MAKEMESSAGES("makemessages"),
  MAKEMIGRATIONS("makemigrations"),
  MIGRATE("migrate"),
  RUNSERVER("runserver"),
  SHELL("shell"),
  SQL("sql"),
  SQLALL("sqlall"),
  SQLCLEAR("sqlclear"),
  SQLCUSTOM("sqlcustom"),
  SQLDROPINDEXES("sqldropindexes"),
  SQLFLUSH("sqlflush"),
  SQLINDEXES("sqlindexes"),
  SQLMIGRATE("sqlmigrate"),
  SQLSEQUENCERESET("sqlsequencereset"),
  SQUASHMIGRATIONS("squashmigrations"),
  STARTAPP("startapp"),
  STARTPROJECT("startproject"),
  SYNCDB("syncdb"),
  TEST("test"),
  TESTSERVER("testserver"),
  VALIDATE("validate"),
  CHANGEPASSWORD("changepassword"),
  CREATESUPERUSER("createsuperuser"),
  OGRINSPECT("ogrinspect"),
  CLEARSESSIONS("clearsessions"),
  PING_GOOGLE("ping_google"),
  COLLECTSTATIC("collectstatic"),
  /**
   * OTHER is what the lookup returns for unknown names; its own string only matches a literal
   * "_other".
   */
  OTHER("_other");

  companion object {
    /**
     * Linear scan with exact, case-sensitive comparison: "migrate" gives MIGRATE, while "Migrate"
     * or "migrate " gives OTHER.
     */
    fun getCommandTypeByCommandNameOrOther(commandName: String): DjangoManageCommandType {
      return DjangoManageCommandType.entries.find { it.commandName == commandName } ?: OTHER
    }
  }
}
