/*
 * Maps the action name strings a message may carry to constants and back: getText gives a
 * constant's string, and fromString finds the constant for a string.
 */
package com.meldelix.livepoker.smartfox;

public enum SmartFoxActionType
{

    USER_INFO("userInfo"),
    POINTS_UPDATE("pointsUpdate"),
    XP_EARNED("xpEarned"),
    USER_LEVEL_UP("userLevelUp"),
    SIT_STRUCTURE("sitStructure"),
    INIT_TOURNEY("initTourney"),
    SIT_TAKEN("sitTaken"),
    SIT_JOINED("sitJoined"),
    USER_LOST("userLost"),
    CLEAR("clear"),

    BC("bC"),
    TURN_CHANGED("turnChanged"),
    POST_BLIND("postBlind"),
    CALL("call"),
    RAISE("raise"),
    ALL_IN("allin"),
    ALL_IN_WAR("allinwar"),
    FOLD("fold"),
    DEAL_HOLES("dealHoles"),
    REPLAY_HOLES("replayHoles"),
    REPLAY_PLAYERS("replayPlayers"),
    FLOP("flop"),
    REPLAY_CARDS("replayCards"),
    STREET("street"),
    RIVER("river"),
    CALL_OPTION("callOption"),
    RAISE_OPTION("raiseOption"),
    MARK_TURN("markTurn"),
    MAKE_POT("makePot"),
    REPLAY_POTS("replayPots"),
    WINNERS("winners"),
    DEFAULT_WINNER("defaultWinner"),
    TOVER("tover"),
    UPDATE_CHIPS("updateChips"),
    GIFT_PRICES2("giftPrices2"),
    GIFT_INFO2("giftInfo2"),
    BOUGHT_GIFT2("boughtGift2"),
    BUDDY_REQUEST("buddyRequest"),
    /**
     * Name and text differ here: the string matched is newBuddy.
     */
    BUDDY_REQUEST_ACCEPTED("newBuddy"), /* BUDDY ACCEPTED! */

    /**
     * Matched by the text heartBeatRequest, though the constant's name says response.
     */
    ROUNDTRIP_RESPONSE("heartBeatRequest"),

    XT_RESPONSE("xtRes"),
    JOIN_OK("joinOK"),
    JOIN_KO("joinKO"),
    PUBLIC_MESSAGE("pubMsg"),
    USER_ENTERED_ROOM("uER"),
    USER_GONE("userGone"),
    FIND_ROOM("findRoom"),
    LOG_OK("logOK"),
    LOG_KO("logKO");

    private String text;

    SmartFoxActionType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Scans every constant and compares with equalsIgnoreCase, so JOINOK and joinOK both give
     * JOIN_OK. Null input, or text matching no constant, returns null, so callers must check. No
     * two texts here are equal, so at most one constant can match.
     */
    public static SmartFoxActionType fromString(String inputStr){
        if(inputStr != null){
            for(SmartFoxActionType type : SmartFoxActionType.values()){
                if(inputStr.equalsIgnoreCase(type.text)){
                    return type;
                }
            }
        }
        return null;
    }
}
