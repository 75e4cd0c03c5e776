/*
 * Holds one command option's metadata as XStream reads it from attributes and implicit lists, and
 * turns it into a commandInterface Option. createOption builds an argument only when the argument
 * count is non-zero, choosing an integer, choice or string argument from the type attribute.
 * Missing name arrays become empty collections.
 */
package com.jetbrains.django.manage;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.commandInterface.command.Argument;
import com.jetbrains.commandInterface.command.ArgumentType;
import com.jetbrains.commandInterface.command.Help;
import com.jetbrains.commandInterface.command.Option;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple XStream deserializer for option metadata. Helper class to create jetbrains/commandInterface options.
 */
final class DjangoOptionInfo {
  private static final String INT_TYPE = "int";
  private static final String CHOICES_TYPE = "choices";

  @XStreamAsAttribute
  @XStreamAlias("help")
  private String myHelp = "";

  @XStreamAsAttribute
  @XStreamAlias("numberOfArgs")
  private int myNumberOfArgs;

  @XStreamAsAttribute
  @XStreamAlias("type")
  @Nullable
  private String myType;

  @XStreamAsAttribute
  @XStreamImplicit(itemFieldName = "choices")
  private String @Nullable [] myChoices;

  @XStreamAsAttribute
  @XStreamImplicit(itemFieldName = "longNames")
  private String @Nullable [] myLongNames;

  @XStreamAsAttribute
  @XStreamImplicit(itemFieldName = "shortNames")
  private String @Nullable [] myShortNames;

  @NotNull
  Option createOption() {
    final Pair<Integer, Argument> argumentAndQuantity;
    // For example, numberOfArgs 0 gives a null pair, so the Option is built without an argument.
    if (myNumberOfArgs == 0) {
      argumentAndQuantity = null;
    } else {
      // A non-zero count requires a type; this is checked only when assertions are enabled.
      assert StringUtil.isNotEmpty(myType) : "There are " + myNumberOfArgs + " args, but no type for " + Arrays.toString(myShortNames) + ", " + Arrays.toString(myLongNames);
      argumentAndQuantity = createArgumentAndQuantityForType(myType);
    }
    return new Option(
      argumentAndQuantity,
      new Help(myHelp),
      emptyIfNull(myShortNames),
      emptyIfNull(myLongNames));
  }

  @NotNull
  private static Collection<String> emptyIfNull(final String @Nullable [] array) {
    // Arrays.asList returns a fixed-size view backed by the array, not a copy.
    return array != null ? Arrays.asList(array) : Collections.emptyList();
  }

  @NotNull
  private Pair<Integer, Argument> createArgumentAndQuantityForType(@NotNull String type) {
    Argument optionArgumentInfo;

    if (type.equals(INT_TYPE)) {
      optionArgumentInfo = new Argument(new Help(myHelp), ArgumentType.INTEGER);
    } else if (type.equals(CHOICES_TYPE)) {
      assert myChoices != null : "Choices type selected, but no choices provided";
      // The allowed values come from the choices list and are passed together with the flag true.
      optionArgumentInfo = new Argument(new Help(myHelp), Pair.<Collection<String>, Boolean>create(Arrays.asList(myChoices), true));
    } else {
      // Any other type string, including unknown names, falls back to a string argument.
      optionArgumentInfo = new Argument(new Help(myHelp), ArgumentType.STRING);
    }
    // For example, numberOfArgs 2 with type "int" gives the pair (2, integer argument).
    return Pair.create(myNumberOfArgs, optionArgumentInfo);
  }
}
