/*
 * Holds one command-line option as XStream fills it from XML attributes and implicit lists, and
 * turns it into an Option through createOption. When the option takes arguments, createOption asks
 * createArgumentAndQuantityForType for an integer, choice or string Argument, chosen by the type
 * string. Name arrays that XStream left null become empty collections through emptyIfNull.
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

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data for one option {--xx  --xx-xx  value}
 */
@SuppressWarnings("DesignForExtension")
final class DjangoOptionInfo {
  /**
   * Type strings are compared with equals, so case matters; any other value, including an unknown
   * one, yields a STRING argument.
   */
  @NonNls private static final String INT_TYPE = "int";
  @NonNls private static final String CHOICES_TYPE = "choices";

  //Help string
  @XStreamAsAttribute
  @XStreamAlias("help")
  private String myHelp = "";
  /**
   * Zero, the Java default when the attribute is absent, means the option takes no value, and
   * createOption then passes a null pair to Option.
   */
  @XStreamAsAttribute
  @XStreamAlias("numberOfArgs")
  private int myNumberOfArgs;
  /**
   * Must be non-empty whenever myNumberOfArgs is nonzero; createOption checks this with an
   * assertion.
   */
  @XStreamAsAttribute
  @XStreamAlias("type")
  @Nullable
  private String myType;
  /**
   * Read only when myType is "choices", and must then be non-null.
   */
  @XStreamAsAttribute
  @XStreamImplicit(itemFieldName = "choices")
  @Nullable
  private String[] myChoices;
  /**
   * May stay null when the XML has no such entries; emptyIfNull turns it into an empty list.
   */
  @XStreamAsAttribute
  @XStreamImplicit(itemFieldName = "longNames")
  @Nullable
  private String[] myLongNames;
  @XStreamAsAttribute
  @XStreamImplicit(itemFieldName = "shortNames")
  @Nullable
  private String[] myShortNames;


  /**
   * Converts data from Python to {@link Option}
   */
  @NotNull
  Option createOption() {
    // A null pair tells Option that the option takes no argument.
    final Pair<Integer, Argument> numberOfArgsAndType;
    // Any nonzero count, negative included, takes the else branch; for example numberOfArgs 1 with
    // type "int" gives the pair (1, integer argument).
    if (myNumberOfArgs == 0) {
      numberOfArgsAndType = null;
    }
    else {
      assert StringUtil.isNotEmpty(myType)
        : "There are " + myNumberOfArgs + " args, but no type for " + Arrays.toString(myShortNames) + ", " + Arrays.toString(myLongNames);
      numberOfArgsAndType = createArgumentAndQuantityForType(myType);
    }

    // The same help text is used for the option and for its argument.
    final Option result = new Option(numberOfArgsAndType, new Help(myHelp), emptyIfNull(myShortNames), emptyIfNull(myLongNames));

    @SuppressWarnings("ConstantConditions") @NotNull final Option doNotReturnNull = result;
    return doNotReturnNull;
  }

  @NotNull
  private static Collection<String> emptyIfNull(@Nullable final String[] strings) {
    // Arrays.asList gives a fixed-size list backed by the array, so writes to the array show
    // through it.
    final List<String> result = strings != null ? Arrays.asList(strings) : Collections.<String>emptyList();
    @SuppressWarnings("ConstantConditions") @NotNull final List<String> doNotReturnNull = result;
    return doNotReturnNull;
  }

  /**
   * Creates options info (number of args and type) for option type
   */
  @NotNull
  private Pair<Integer, Argument> createArgumentAndQuantityForType(@NotNull final String type) {
    final Argument optionArgumentInfo;
    if (type.equals(INT_TYPE)) {
      optionArgumentInfo = new Argument(new Help(myHelp), ArgumentType.INTEGER);
    }
    else if (type.equals(CHOICES_TYPE)) {
      assert myChoices != null : "Choices type selected, but no choices provided";
      // The choice list is a view of myChoices.
      optionArgumentInfo = new Argument(new Help(myHelp), Pair.create((Collection<String>)Arrays.asList(myChoices), Boolean.TRUE));
    }
    else {
      optionArgumentInfo = new Argument(new Help(myHelp), ArgumentType.STRING);
    }

    // The count is passed on exactly as read from the XML.
    final Pair<Integer, Argument> result = Pair.create(myNumberOfArgs, optionArgumentInfo);
    @SuppressWarnings("ConstantConditions") @NotNull final Pair<Integer, Argument> doNotReturnNull = result;
    return doNotReturnNull;
  }
}
