/*
 * Holds XML request templates for the server, each a format string with %d and %s placeholders
 * filled positionally, as by String.format; toString returns the raw template. t='sys' templates
 * carry the request as the body action and child elements. t='xt' ones send action xtReq with a
 * dataObj in CDATA that names a target (texasLogin or gameRoom), a cmd and its param values. Where
 * r is a placeholder, it is always the first argument.
 */
package com.meldelix.livepoker.smartfox;

public enum SmartFoxCommandType {

    // Smartfox Server commands
    LOGIN(
            "<msg t='sys'><body action='login' r='0'><login z='%s'><nick><![CDATA[%s]]></nick><pword><![CDATA[%s]]></pword></login></body></msg>"),
    /**
     * Takes only the room id; r, pwd and the other attributes are fixed.
     */
    JOIN_ROOM(
            "<msg t='sys'><body action='joinRoom' r='1'><room id='%d' pwd='foo' spec='0' leave='1' old='1' /></body></msg>"),
    /**
     * Three integers in order: r, room id, old. It sends action joinRoom like JOIN_ROOM, but with
     * pwd undefined.
     */
    LEAVE_ROOM(
            "<msg t='sys'><body action='joinRoom' r='%d'><room id='%d' pwd='undefined' spec='0' leave='1' old='%d' /></body></msg>"),
    /**
     * Six arguments in order: maxPlayers, smallBlind, bigBlind and buyin as integers, then
     * gameType and speed as strings; autoJoin is fixed at 0.
     */
    FIND_ROOM(
            "<msg t='xt'><body action='xtReq' r='1'><![CDATA[<dataObj><var n='name' t='s'>texasLogin</var><var n='cmd' t='s'>findRoom</var><obj t='o' o='param'><var n='maxPlayers' t='n'>%d</var><var n='smallBlind' t='n'>%d</var><var n='bigBlind' t='n'>%d</var><var n='buyin' t='n'>%d</var><var n='gameType' t='s'>%s</var><var n='autoJoin' t='n'>0</var><var n='speed' t='s'>%s</var></obj></dataObj>]]></body></msg>"),
    /**
     * r, then the chat text. Inside CDATA the text must not contain ]]>, which would end the
     * section early.
     */
    CHAT(
            "<msg t='sys'><body action='pubMsg' r='%d'><txt><![CDATA[%s]]></txt></body></msg>"),

    // Smartfox Extension commands
    GET_USER_INFO(
            "<msg t='xt'><body action='xtReq' r='1'><![CDATA[<dataObj><var n='cmd' t='s'>getUserInfo</var><var n='name' t='s'>texasLogin</var><obj t='o' o='param'><var n='casino_gold' t='n'>1</var><var n='xp' t='n'>1</var><var n='_cmd' t='s'>getUserInfo</var></obj></dataObj>]]></body></msg>"),
    /**
     * r, seat number, then buy-in, all integers.
     */
    SIT(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>sit</var><obj t='o' o='param'><var n='sitNo' t='n'>%d</var><var n='buyIn' t='n'>%d</var><var n='_cmd' t='s'>sit</var></obj></dataObj>]]></body></msg>"),
    REPLAY_STATE(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>replayState</var><obj t='o' o='param'></obj></dataObj>]]></body></msg>"),

    /**
     * FOLD, CHECK and CALL take only r and differ only in action and chips: FOLD sends f with
     * numeric -1, CALL sends c with numeric -1, and CHECK sends c with chips as the string 20.
     */
    FOLD(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>act</var><obj t='o' o='param'><var n='action' t='s'>f</var><var n='chips' t='n'>-1</var><var n='_cmd' t='s'>act</var></obj></dataObj>]]></body></msg>"),
    CHECK(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>act</var><obj t='o' o='param'><var n='action' t='s'>c</var><var n='chips' t='s'>20</var><var n='_cmd' t='s'>act</var></obj></dataObj>]]></body></msg>"),
    CALL(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>act</var><obj t='o' o='param'><var n='action' t='s'>c</var><var n='chips' t='n'>-1</var><var n='_cmd' t='s'>act</var></obj></dataObj>]]></body></msg>"),
    /**
     * r, then the chip amount; though filled by %d, chips is typed s here.
     */
    BET(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>act</var><obj t='o' o='param'><var n='action' t='s'>r</var><var n='chips' t='s'>%d</var><var n='_cmd' t='s'>act</var></obj></dataObj>]]></body></msg>"),


    // Gifting
    GET_GIFT_PRICES(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>getGiftPrices2</var><obj t='o' o='param'><var n='toZid' t='s'>%s</var><var n='category' t='n'>%d</var><var n='_cmd' t='s'>getGiftPrices2</var></obj></dataObj>]]></body></msg>"),
    /**
     * r, then gift id; cmd is getGiftInfo2 while _cmd is getGiftInfo.
     */
    GET_GIFT_INFO(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>getGiftInfo2</var><obj t='o' o='param'><var n='giftId' t='n'>%d</var><var n='_cmd' t='s'>getGiftInfo</var></obj></dataObj>]]></body></msg>"),
    /**
     * r, recipient zid as a string, then gift id and category id as integers.
     */
    BUY_GIFT(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>buyGift2</var><obj t='o' o='param'><var n='toZid' t='s'>%s</var><var n='giftId' t='n'>%d</var><var n='categoryId' t='n'>%d</var><var n='_cmd' t='s'>buyGift2</var></obj></dataObj>]]></body></msg>"),

    // Buddy system
    ADD_BUDDY(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>addBuddy</var><obj t='o' o='param'><var n='zid' t='s'>%s</var><var n='_cmd' t='s'>addBuddy</var></obj></dataObj>]]></body></msg>"),
    /**
     * r, then a zid string, as for ADD_BUDDY.
     */
    ACCEPT_BUDDY(
            "<msg t='xt'><body action='xtReq' r='%d'><![CDATA[<dataObj><var n='name' t='s'>gameRoom</var><var n='cmd' t='s'>acceptBuddy</var><obj t='o' o='param'><var n='zid' t='s'>%s</var><var n='_cmd' t='s'>acceptBuddy</var></obj></dataObj>]]></body></msg>"),
    ;


    private String command;

    SmartFoxCommandType(String command) {
        this.command = command;
    }

    /**
     * Returns the template unfilled, for use as the format: String.format(JOIN_ROOM.toString(),
     * 42) yields room id='42'.
     */
    @Override
    public String toString() {
        return this.command;
    }
}
