/*
 * Lists the betting and pre-selected actions, and returns all of them as a new set on each call.
 */
package com.meldelix.livepoker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum PlayerAction {
    PRE_FOLD, FOLD, PRE_CHECK, CHECK, CALL, ALL_IN, RAISE, PRE_FOLD_OR_CHECK, PRE_CALL_ANY;
    
    public static Set<PlayerAction> valuesAsSet() {
        return new HashSet<PlayerAction>(Arrays.asList(values()));
    }
}
