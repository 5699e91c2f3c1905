/*
 * Turns a text command of the form id;TYPE;function;value into a typed value and later replays it
 * as one RemoteViews setter call on a view found by resource name. parse runs from the
 * constructor, fills id, type, function and the value field matching type, and sets valid only
 * when every step succeeds. run checks valid before doing anything. Function names are checked
 * against allowedFunctions at parse time, so run never sees a name outside that list. Failures in
 * either step are logged, not thrown to the caller.
 */
package com.meldelix.pokerlibrary.notifications;

import android.content.Context;
import android.widget.RemoteViews;

import com.meldelix.pokerlibrary.util.Log;

import java.util.Arrays;

/**
 * StyleCommands allow Rich Notifications to be customized from one base XML style layout.  Each command calls one
 * allowed setter method on the view with the given ID through RemoteViews.
 */
public class StyleCommandData {

    /**
     * Picks both the parser applied to the value text and the RemoteViews setter used in run;
     * CHARS and STRING store the same text but call setCharSequence and setString respectively.
     */
    public static enum TYPE {
        BOOLEAN, BYTE, CHAR, CHARS, DOUBLE, FLOAT, INT, SHORT, STRING
    }

    /**
     * Stays false unless parse reaches its last step, so run skips commands with a bad split,
     * unknown type, disallowed function or unparseable value.
     */
    public boolean valid = false;
    public String unparsedCommand;

    public String id;
    public TYPE type;
    public String function;

    /**
     * Only the field matching type is filled by parse; the others keep their Java defaults.
     */
    public boolean boolValue;
    public byte byteValue;
    public char charValue;
    public double doubleValue;
    public float floatValue;
    public int intValue;
    public short shortValue;
    public String stringValue;

    /**
     * Separator between the four parts of a command.
     */
    public final static String DEL = ";";

    private final static String TAG = StyleCommandData.class.getSimpleName();

    public StyleCommandData(String input) {
        parse(input);
    }

    /*
     * Style Command format:
     *   <ID>;<TYPE>;<FUNCTION>;<VALUE>
     *
     * <ID> is the resource id name of the view in the style layout.
     * <TYPE> is the name of one of the TYPE values and selects the type the value is parsed as.
     * <FUNCTION> is the setter method called on the view; it must be one of allowedFunctions.
     * <VALUE> is the argument passed to the setter.  For CHAR it must be exactly one character.
     */
    public void parse(String input) {
        // Stored before any parsing so the raw text is available to the logs in parse and run even
        // when parsing fails.
        this.unparsedCommand = input;
        // Every failure below, including a NullPointerException from null input or an
        // IllegalArgumentException from valueOf, lands in the catch and leaves valid false.
        try {
            // split the string as far as it should be split and no more (this allows semi-colons to be within the value)
            String[] commands = input.split(DEL, 4);

            // With limit 4, "hint;STRING;setHint;a;b" gives id hint, type STRING, function setHint
            // and value "a;b"; "title;INT;setMaxLines" has only three parts and is rejected.
            if (commands.length == 4) {
                this.id = commands[0];
                // Type names must match the enum constants exactly, in upper case; "int" throws
                // and the command becomes invalid.
                this.type = TYPE.valueOf(commands[1]);
                this.function = commands[2];
                String valueStr = commands[3];

                //Check if function is authorized by checking if it is present in allowedFunctions
                if (!Arrays.asList(allowedFunctions).contains(this.function)) {
                    // Only the name is checked here; whether that setter accepts the chosen TYPE
                    // is not tested by parse.
                    throw new Exception("Invalid function="+this.function);
                }

                switch (this.type) {
                    case BOOLEAN:
                        // parseBoolean never throws: "true" in any letter case gives true and
                        // every other string, including "yes", gives false.
                        this.boolValue = Boolean.parseBoolean(valueStr);
                        break;

                    case BYTE:
                        // Out-of-range text throws NumberFormatException, e.g. "200" for BYTE
                        // since a byte spans -128 to 127; SHORT and INT behave the same with their
                        // own ranges.
                        this.byteValue = Byte.parseByte(valueStr);
                        break;

                    case CHAR:
                        // An empty or multi-character value, such as "ab", is rejected rather than
                        // truncated.
                        if (valueStr.length() == 1) {
                            this.charValue = valueStr.charAt(0);
                        } else {
                            throw new Exception("Bad Style command data found for Char data type, expected single char and found valueStr=" + valueStr + " & actual length=" + valueStr.length());
                        }
                        break;

                    case CHARS:
                    case STRING:
                        this.stringValue = valueStr;
                        break;

                    case DOUBLE:
                        this.doubleValue = Double.parseDouble(valueStr);
                        break;

                    case FLOAT:
                        this.floatValue = Float.parseFloat(valueStr);
                        break;

                    case INT:
                        this.intValue = Integer.parseInt(valueStr);
                        break;

                    case SHORT:
                        this.shortValue = Short.parseShort(valueStr);
                        break;
                }

                // Reached only after the split, type lookup, function check and value parse all
                // succeed.
                this.valid = true;
            } else {
                // Thrown with no message, so for a wrong part count the log shows only the
                // exception class name.
                throw new Exception();
            }
        } catch (Exception e) {
            Log.e(TAG, "Invalid Style command=" + input + " exception=" + e.toString());
        }
    }
    
    /**
     * Call only after parse; queues one setter call on remoteView for the view named id, and only
     * logs when valid is false.
     */
    public void run(Context context, RemoteViews remoteView) {
        if (valid) {
            try {
                // The id is looked up in the app package on each call; an unknown name gives 0.
                int viewId = context.getResources().getIdentifier(this.id, "id", context.getPackageName());
                // Each case passes the value field that parse filled for the same type, so the two
                // switches must keep type and value field paired.
                switch (type) {
                    case BOOLEAN:
                        remoteView.setBoolean(viewId, function, boolValue);
                        break;
    
                    case BYTE:
                        remoteView.setByte(viewId, function, byteValue);
                        break;
    
                    case CHAR:
                        remoteView.setChar(viewId, function, charValue);
                        break;
    
                    case CHARS:
                        remoteView.setCharSequence(viewId, function, stringValue);
                        break;
    
                    case STRING:
                        remoteView.setString(viewId, function, stringValue);
                        break;
    
                    case DOUBLE:
                        remoteView.setDouble(viewId, function, doubleValue);
                        break;
    
                    case FLOAT:
                        remoteView.setFloat(viewId, function, floatValue);
                        break;
    
                    case INT:
                        remoteView.setInt(viewId, function, intValue);
                        break;
    
                    case SHORT:
                        remoteView.setShort(viewId, function, shortValue);
                        break;
                }
            } catch (Exception e) {
                // Exceptions from the lookup or from queuing the call are logged with the raw
                // command, so later commands still run.
                Log.e(TAG, "Runtime exception for Style command=" + unparsedCommand + " exception=" + e.toString());
            }
        } else {
            Log.e(TAG, "Invalid Style command=" + unparsedCommand + " not running");
        }
    }
    
    /**
     * Names a command may use in its function part; parse checks membership by searching this
     * array, and a name listed twice, such as setMaxHeight, matches the same way.
     */
    public final static String[] allowedFunctions = {
        // android.widget.LinearLayout
        "setGravity",
        "setHorizontalGravity",
        "setVerticalGravity",
        "setBaselineAligned",
        "setBaselineAlignedChildIndex",
        "setDividerPadding",
        "setMeasureWithLargestChildEnabled",
        "setOrientation",
        "setShowDividers",
        "setWeightSum",

        // android.widget.ImageView
        "setAlpha",
        "setBaseline",
        "setBaselineAlignBottom",
        "setColorFilter",
        "setCropToPadding",
        "setImageAlpha",
        "setImageLevel",
        "setMaxHeight",
        "setMaxWidth",
        "setSelected",
        "setVisibility",

        // android.widget.TextView
        "setAllCaps",
        "setAutoLinkMask",
        "setAutoSizeTextTypeWithDefaults",
        "setBreakStrategy",
        "setCompoundDrawablePadding",
        "setCursorVisible",
        "setEllipsize",
        "setEms",
        "setEnabled",
        "setError",
        "setFallbackLineSpacing",
        "setFirstBaselineToTopHeight",
        "setFontFeatureSettings",
        "setFontVariationSettings",
        "setFreezesText",
        "setHeight",
        "setHighlightColor",
        "setHint",
        "setHintTextColor",
        "setHorizontallyScrolling",
        "setHyphenationFrequency",
        "setImeOptions",
        "setIncludeFontPadding",
        "setInputExtras",
        "setInputType",
        "setJustificationMode",
        "setLastBaselineToBottomHeight",
        "setLetterSpacing",
        "setLines",
        "setLinkTextColor",
        "setLinksClickable",
        "setMarqueeRepeatLimit",
        "setMaxEms",
        "setMaxHeight",
        "setMaxLines",
        "setMaxWidth",
        "setMinEms",
        "setMinHeight",
        "setMinLines",
        "setMinWidth",
        "setPaintFlags",
        "setPrivateImeOptions",
        "setRawInputType",
        "setSelectAllOnFocus",
        "setSelected",
        "setShowSoftInputOnFocus",
        "setSingleLine",
        "setText",
        "setTextColor",
        "setTextIsSelectable",
        "setTextKeepState",
        "setTextScaleX",
        "setTextSize",
        "setWidth"
    };
}
