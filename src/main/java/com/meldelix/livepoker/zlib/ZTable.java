/*
 * Describes a poker table setup read from a JSON object: seat count, buy-in, blinds and an
 * optional fee, plus a speed that is set separately. The nested enums turn seat counts and speed
 * labels into fixed constants, and TableSpeed takes its labels from Android string resources when
 * Device has a context.
 */
package com.meldelix.livepoker.zlib;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTable {
    private int maximumNumberOfPlayers;
    private long buyIn;
    private long smallBlind;
    private long bigBlind;
    private int fee;
    private TableSpeed speed;

    /**
     * size, buyIn, smBlind and bgBlind are required, and a missing or non-numeric one is rethrown
     * as ZUnhandledErrorException. fee stays 0 when absent, and speed is not read here, so it
     * stays null until setSpeed is called.
     */
    public ZTable(JSONObject table) {
        try {
            maximumNumberOfPlayers = table.getInt("size");
            buyIn = table.getLong("buyIn");        
            smallBlind = table.getLong("smBlind");
            bigBlind = table.getLong("bgBlind");
            if (table.has("fee")) {
                fee = table.getInt("fee");
            }
        } catch (JSONException e) {
            throw new ZUnhandledErrorException(e);
        }
    }

    public int getMaximumNumberOfPlayers() {
        return maximumNumberOfPlayers;
    }
    
    public void setMaximumNumberOfPlayers(int number) {
        maximumNumberOfPlayers = number;
    }

    public long getBuyIn() {
        return buyIn;
    }

    public void setBuyIn(long buyIn) {
        this.buyIn = buyIn;
    }
    
    public int getFee() {
        return fee;
    }
	
    public void setFee(int fee) {
        this.fee = fee;
    }
    
    public long getSmallBlind() {
        return smallBlind;
    }
    
    public void setSmallBlind(long amount) {
        smallBlind = amount;
    }
    
    public long getBigBlind() {
        return bigBlind;
    }
    
    public void setBigBlind(long amount) {
        bigBlind = amount;
    }

    public TableSpeed getSpeed() {
        return speed;
    }

    public void setSpeed(TableSpeed speed) {
        this.speed = speed;
    }

    public enum NumberOfPlayers {
        FIVE(5),
        NINE(9);

        private final int number;

        private NumberOfPlayers(int number) {
            this.number = number;
        }

        @Override
        public String toString() {
            return Integer.valueOf(number).toString();
        }
        
        public int getValue() {
            return number;
        }
        
        /**
         * Returns null for 0 and for any count other than 5 or 9; for example, fromInt(9) gives
         * NINE and fromInt(6) gives null.
         */
        public static NumberOfPlayers fromInt(int inputInt) {
            if (inputInt != 0) {
                for (NumberOfPlayers typeValue : NumberOfPlayers.values()) {
                    if (inputInt == typeValue.getValue()) {
                        return typeValue;
                    }
                }
            }
            return null;
        }
    }
    
    public enum TableSpeed {
        /**
         * The label is chosen once, when the enum class is first initialised. It is the localized
         * resource text if Device has a context at that moment, otherwise the fixed fallback, and
         * it does not change later.
         */
        NORMAL(((Device.getInstance().getContext() != null) ? Device.getInstance().getContext().getString(R.string.HoldemTable_NormalSpeed) : "normal")),
        FAST(((Device.getInstance().getContext() != null) ? Device.getInstance().getContext().getString(R.string.HoldemTable_FastSpeed) : "fast"));
        
        private final String speed;
        
        private TableSpeed(String speed) {
            this.speed = speed;
        }
        
        @Override
        public String toString() {
            return speed;
        }
        
        /**
         * Matches case-insensitively against the label, which may be the localized text, so "FAST"
         * finds FAST only when the label equals it ignoring case. A null input or no match gives
         * null.
         */
        public static TableSpeed fromString(String inputStr) {
            if (inputStr != null) {
                for (TableSpeed type : TableSpeed.values()) {
                    if (inputStr.equalsIgnoreCase(type.speed)) {
                        return type;
                    }
                } 
            }
            return null;
        }
    }
}
