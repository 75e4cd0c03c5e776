/*
 * Holds one management command as read by XStream from the name, args and help attributes and
 * repeated option elements, and turns it into a SimpleCommand run by the console executor.
 * getCommand replaces values unmarshaling may leave null, converts each option, and passes the
 * cleaned strings to buildCommand, which subclasses can override to build the command differently.
 */
package com.jetbrains.django.manage;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.commandInterface.command.Help;
import com.jetbrains.commandInterface.command.Option;
import com.jetbrains.commandInterface.command.SimpleCommand;
import com.jetbrains.commandInterface.command.UnknownArgumentsInfo;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoCommandsInfo {
  private static final DjangoOptionInfo[] EMPTY_INFO = {};

  @XStreamAlias("name")
  @XStreamAsAttribute
  private String  myName = "";
  @XStreamAlias("args")
  @XStreamAsAttribute
  private String  myArgs = "";  //used to pass non-option arguments
  @XStreamAlias("help")
  @XStreamAsAttribute
  private String  myHelp = "";
  @XStreamImplicit(itemFieldName = "option")
  private DjangoOptionInfo[] myOptions = EMPTY_INFO; //may be null after unmarshaling

  @NotNull
  public SimpleCommand getCommand() {
    final List<Option> options = new ArrayList<>();
    // Reset in the field itself, so this call and later ones iterate an empty array instead of
    // failing on null.
    if (myOptions == null) {
      myOptions = EMPTY_INFO;
    }
    myHelp = StringUtil.defaultIfEmpty(myHelp, "");
    for (final DjangoOptionInfo option : myOptions) {
      options.add(option.createOption());
    }
    final SimpleCommand command = buildCommand(myName, options, StringUtil.defaultIfEmpty(myHelp, ""), StringUtil.defaultIfEmpty(myArgs, ""));
    return command;
  }

  @NotNull
  protected SimpleCommand buildCommand(final String name, final List<Option> options, final String help, final String args) {
    final Help commandHelp = new Help(help);
    // The args text becomes the help shown for positional arguments that are not declared options.
    final Help unknownArgumentsInfo = new Help(args);
    final SimpleCommand result = new SimpleCommand(name, commandHelp, new UnknownArgumentsInfo(unknownArgumentsInfo),
                                                   DjangoConsoleExecutor.INSTANCE, options);
    return result;
  }

  @Override
  public String toString() {
    return myName;
  }
}
