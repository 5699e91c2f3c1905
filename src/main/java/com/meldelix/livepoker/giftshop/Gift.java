package com.meldelix.livepoker.giftshop;

import java.net.URL;

/**
 * A gift of the gift shop. The price list gives its id and price, the info reply the rest.
 */
public class Gift {
	private int id;
	private int categoryId;
	private String name;
	private URL pictureURL;
	private int price;
	private boolean greyOut;
	private Integer unlockLevel = 0;

	public Gift(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public URL getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(URL pictureURL) {
		this.pictureURL = pictureURL;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public boolean getGreyOut() {
		return greyOut;
	}

	public void setGreyOut(boolean greyOut) {
		this.greyOut = greyOut;
	}

	public Integer getUnlockLevel() {
		return unlockLevel;
	}

	public void setUnlockLevel(Integer unlockLevel) {
		this.unlockLevel = unlockLevel;
	}

	/**
	 * Takes in the information received from the server for this gift.
	 */
	public void update(Gift info) {
		name = info.getName();
		pictureURL = info.getPictureURL();
		price = info.getPrice();
		greyOut = info.getGreyOut();
		unlockLevel = info.getUnlockLevel();
	}
}
