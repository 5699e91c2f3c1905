package com.meldelix.livepoker.giftshop;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class GiftCategory {
	private int id;
	private String name;
	/**
	 * Package-private, so other classes in this package can read these collections directly.
	 */
	Collection<Gift> items;
	Collection<Gift> loadingItems;
	
	public GiftCategory(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Collection<Gift> getItems() {
		// Created on demand, so callers never get null here.
		if (items == null) items = new LinkedList<Gift>();
		return items;
	}
	
	/**
	 * Returns true if the category contains an item with the specified id
	 * @param itemId item id
	 * @return true if the item is found in the category
	 */
	public boolean containsItem(int itemId) {
		return findItem(itemId) != null;
	}
	
	/**
	 * Finds the item with the specified id
	 * @param itemId item id
	 * @return the item with the specified id or null if the item cannot be found
	 */
	public Gift findItem(int itemId) {
		Iterator<Gift> i = getItems().iterator();
		while (i.hasNext()) {
			Gift item = i.next();
			if (item.getId() == itemId) {
				return item;
			}
		}
		return null;
	}
	
	/** 
	 * Returns true if the category has finished loading all of its (sub)items
	 * For the category to have finished loading means the GiftShop handler has received all the items that must be loaded.
	 */
	public boolean isLoadingComplete() {
		// False until a loading collection is assigned. True once it is assigned and empty,
		// including when it is assigned empty.
		return loadingItems != null && loadingItems.isEmpty();
	}
	
	public Collection<Gift> getLoadingItems() {
		return loadingItems;
	}

	public void setLoadingItems(Collection<Gift> loadingItems) {
		this.loadingItems = loadingItems;
	}

	/**
	 * Updates information about items that have been received from the GiftShop server
	 * @param itemsInfo received item information
	 */
	public void updateItems(Collection<Gift> itemsInfo) {
		// Does nothing when no loading items are set. Example: loading {1,2} receiving {2,5}
		// updates item 2, leaving loading {1}. Id 5 matches nothing and is ignored.
		Collection<Gift> loadingItems = getLoadingItems();
		if (loadingItems != null) {
			// Collected first so loadingItems is not modified while it is still being iterated.
			Collection<Gift> updatedItems = new HashSet<Gift>();
			for (Gift itemInfo : itemsInfo) {
				for (Gift item : loadingItems) {
					if (item.getId() == itemInfo.getId()) {
						item.update(itemInfo);
						updatedItems.add(item);
						break;
					}
				}
			}
			for (Gift updatedItem : updatedItems) {
				loadingItems.remove(updatedItem);
				//Check if the item exists under the category
				boolean alreadyInCategory = false;
				Iterator<Gift> ii = getItems().iterator();
				while (ii.hasNext()) {
					Gift tempItem = ii.next();
					if (tempItem.getName().equals(updatedItem.getName())) {
						alreadyInCategory = true;
						break;
					}
				}
				//Asserts the item only exists once
				if (alreadyInCategory == false) {
					getItems().add(updatedItem);
				}
			}
		}
	}
}
