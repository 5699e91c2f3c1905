/*
 * Holds a bundle of server-supplied session data: registration, user, ads and friends objects,
 * challenge and tournament table lists, SmartFox server JSON, news and an upgrade bonus. Every
 * member is a plain getter or setter with no validation or copying, so callers share whatever
 * objects they pass in, and any field stays null until it is set.
 */
package com.meldelix.livepoker.zlib;

import java.util.List;

import org.json.JSONObject;

public class ZContent {
	protected ZReg zreg;
	protected ZUser zuser;
	protected ZAds zads;
	protected ZFriends zfriends;
	/**
	 * Comma-separated friend id text; ZFriends reads it through Device's ZContent and posts it as
	 * the fids form value when it requests friends.
	 */
	protected String zfriendsString;
	protected List<ZTable> zchallengeTables;
	protected List<ZTable> ztournamentTables;
	protected JSONObject smartfoxServers;
	protected JSONObject smartfoxServersTypes;
	protected List<ZNews> znews;
	/**
	 * Boxed, so null means no bonus has been set.
	 */
	protected Double zupgradeBonus;

	public ZReg getZReg() {
		return zreg;
	}

	public void setZReg(ZReg zreg) {
		this.zreg = zreg;
	}

	public ZUser getZUser() {
		return zuser;
	}

	public void setZUser(ZUser zuser) {
		this.zuser = zuser;
	}

	public ZAds getZAds() {
		return zads;
	}

	public void setZAds(ZAds zads) {
		this.zads = zads;
	}

	public ZFriends getZFriends() {
		return zfriends;
	}

	public void setZFriends(ZFriends zfriends) {
		this.zfriends = zfriends;
	}

	public List<ZTable> getChallengeTables() {
		return zchallengeTables;
	}

	/**
	 * The list is stored as given, so later changes made through the caller's reference show up
	 * here too.
	 */
	public void setChallengeTables(List<ZTable> zchallengeTables) {
		this.zchallengeTables = zchallengeTables;
	}

	public List<ZTable> getTournamentTables() {
		return ztournamentTables;
	}

	public void setTournamentTables(List<ZTable> ztournamentTables) {
		this.ztournamentTables = ztournamentTables;
	}

	public String getFriendsString() {
		return this.zfriendsString;
	}

	public void setFriendsString(String zfriendsString) {
		this.zfriendsString = zfriendsString;
	}

	public JSONObject getSmartfoxServers() {
		return smartfoxServers;
	}

	public void setSmartfoxServers(JSONObject smartfoxServers) {
		this.smartfoxServers = smartfoxServers;
	}

	public JSONObject getSmartfoxServersTypes() {
		return smartfoxServersTypes;
	}

	public void setSmartfoxServersTypes(JSONObject smartfoxServersTypes) {
		this.smartfoxServersTypes = smartfoxServersTypes;
	}

	public List<ZNews> getZNews() {
		return znews;
	}

	public void setZNews(List<ZNews> znews) {
		this.znews = znews;
	}
	
	public Double getZUpgradeBonus() {
		return this.zupgradeBonus;
	}

	public void setZUpgradeBonus(Double zupgradeBonus) {
		this.zupgradeBonus = zupgradeBonus;
	}
}
