/*
 * Carries the guest account values parsed from a guest auth response, each readable and
 * replaceable after construction.
 */
package com.meldelix.livepoker.guest;

public class Guest {
	
	private String mSnid = null;
	private String mUid = null;
	private String mName = null;
	private String mHash = null;
	private Integer mAvatarId = null;
	private Long mChipLimit = null;
	/**
	 * Primitive, so it is 0 rather than null when unset, unlike the boxed chip limit and avatar
	 * id.
	 */
	private int mCreated = 0;


	/**
	 * Parameters come in the order snid, name, uid, hash, chipLimit, avatarId, created. Swapping
	 * the four leading strings still compiles, so callers must keep this order.
	 */
	public Guest(String snid, String name, String uid, String hash, Long chipLimit, Integer avatarId, int created) {
		mSnid = snid;
		mName = name;
		mUid = uid;
		mHash = hash;
		mChipLimit = chipLimit;
		mCreated = created;
		mAvatarId = avatarId;
	}

	public String getSnid() {
		return mSnid;
	}

	public void setmSnid(String snid) {
		this.mSnid = snid;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		this.mUid = uid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public Integer getAvatarId() {
		return mAvatarId;
	}

	public void setAvatarId(Integer avatarId) {
		this.mAvatarId = avatarId;
	}

	public Long getChipLimit() {
		return mChipLimit;
	}

	public void setChipLimit(Long chipLimit) {
		mChipLimit = chipLimit;
	}

	public String getHash() {
		return mHash;
	}

	public void setHash(String hash) {
		this.mHash = hash;
	}

	public int getCreated() {
		return mCreated;
	}

	public void setCreated(int created) {
		mCreated = created;
	}

}
