package com.meldelix.livepoker.zlib;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The notification ids the player opted in to (EP GET_OPT_IN.res: 1 = buddy online, 2 = free
 * chips). Modified tells that the set changed since the server last heard of it.
 */
public class ZOptIns {
    private final Set<Integer> optInSet = new TreeSet<Integer>();
    private boolean modified;

    public ZOptIns(JSONArray optIns) throws JSONException {
        for (int i = 0; i < optIns.length(); i++) {
            optInSet.add(optIns.getInt(i));
        }
    }

    public Set<Integer> getOptInSet() {
        return optInSet;
    }

    public void addOptIn(int id) {
        modified |= optInSet.add(id);
    }

    public void removeOptIn(int id) {
        modified |= optInSet.remove(id);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
