/*
 * Routes the outcome of named commands to observers registered for that command name. Observers
 * are kept in a map from command name to a list, and each dispatch call notifies every observer in
 * that list in registration order. getInstance hands out one lazily created shared object, but the
 * public constructor also allows separate instances, each with its own observer map.
 */
package com.meldelix.livepoker.mobileweb;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class MWNotifications {
	private static MWNotifications INSTANCE = null;
	private Map<String, Collection<MWNotificationObserver>> observers;
	
	public interface MWNotificationObserver {
		void onCommandSuccess(MWMessage message, String commandName, JSONObject attrs);
		void onCommandFailure(MWMessage message, String commandName, Exception ex);
	}
	
	/**
	 * Created on the first call and returned unchanged on every later call.
	 */
	public static MWNotifications getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MWNotifications();
		}
		return INSTANCE;
	}
	
	public MWNotifications() {
		this.observers = new HashMap<String, Collection<MWNotificationObserver>>();
	}
	
	/**
	 * Duplicates are not filtered, so adding the same observer twice stores it twice and it is
	 * then notified twice per dispatch.
	 */
	public void addObserver(String commandName, MWNotificationObserver ob) {
		Collection<MWNotificationObserver> col = this.observers.get(commandName);
		if (col == null) {
			col = new LinkedList<MWNotificationObserver>();
			this.observers.put(commandName, col);
		}
		col.add(ob);
	}
	
	public void removeObserver(String commandName, MWNotificationObserver ob) {
		Collection<MWNotificationObserver> col = this.observers.get(commandName);
		if (col == null) {
			return;
		}
		// LinkedList.remove drops only the first matching entry, so an observer added twice stays
		// registered once after one removal.
		col.remove(ob);
		// Dropping the emptied list keeps the map holding only command names that still have
		// observers.
		if (col.size() == 0) {
			this.observers.remove(commandName);
		}
	}
	
	void dispatchCommandSuccess(MWMessage message, String commandName, JSONObject attrs) {
		if (this.observers.get(commandName) != null) {
			// Iterates over a copy, so an observer may add or remove observers for this command
			// inside its callback without a ConcurrentModificationException; such changes take
			// effect from the next dispatch.
			Collection<MWNotificationObserver> col = new LinkedList<MWNotificationObserver>(this.observers.get(commandName));
			for (MWNotificationObserver ob : col) {
				ob.onCommandSuccess(message, commandName, attrs);
			}
		}
	}
	
	void dispatchCommandFailure(MWMessage message, String commandName, Exception ex) {
		if (this.observers.get(commandName) != null) {
			Collection<MWNotificationObserver> col = new LinkedList<MWNotificationObserver>(this.observers.get(commandName));
			for (MWNotificationObserver ob : col) {
				ob.onCommandFailure(message, commandName, ex);
			}
		}
	}
}
