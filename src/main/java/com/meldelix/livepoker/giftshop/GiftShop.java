/*
 * Holds the single process-wide list of gift categories and answers lookups with linear scans over
 * it, returning the first match or null. setCategories must run before any find or update method,
 * because they iterate the list without a null check.
 */
package com.meldelix.livepoker.giftshop;

import java.util.Collection;
import java.util.Iterator;

public class GiftShop {
	private static GiftShop INSTANCE;
	private Collection<GiftCategory> categories;
	
	public static GiftShop getInstance() {
		if (INSTANCE == null) INSTANCE = new GiftShop();
		return INSTANCE;
	}
	
	private GiftShop() {
		
	}
	
	public Collection<GiftCategory> getCategories() {
		return categories;
	}

	public void setCategories(Collection<GiftCategory> categories) {
		this.categories = categories;
	}
	
	public void setCategoryLoadingItems(int categoryId, Collection<Gift> items) {
		// The category id must match a loaded category; otherwise findCategory returns null and
		// this call then fails.
		findCategory(categoryId).setLoadingItems(items);
	}
	
	public GiftCategory findCategory(int categoryId) {
		Iterator<GiftCategory> i = categories.iterator();
		while (i.hasNext()) {
			GiftCategory cat = i.next();
			if (cat.getId() == categoryId) {
				return cat;
			}
		}
		return null;
	}
	
	/**
	 * Finds the category an item belongs to
	 * @param itemId item id
	 * @return the category containing the item or null if none does
	 */
	public GiftCategory findItemCategory(int itemId) {
		Iterator<GiftCategory> i = categories.iterator();
		while (i.hasNext()) {
			GiftCategory cat = i.next();
			if (cat.containsItem(itemId)) {
				return cat;
			}
		}
		return null;
	}
	
	public void updateItems(Collection<Gift> items) {
		Iterator<GiftCategory> i = categories.iterator();
		while (i.hasNext()) {
			GiftCategory cat = i.next();
			// Every category gets the whole list and takes only the gifts whose ids are among its
			// own loading items.
			cat.updateItems(items);
		}
	}
	
	public Gift findItem(int itemId) {
		Iterator<GiftCategory> i = categories.iterator();
		while (i.hasNext()) {
			GiftCategory cat = i.next();
			Gift item = cat.findItem(itemId);
			if (item != null) {
				return item;
			}
		}
		return null;
	}
}
