/*
 * Holds the signed-in player's identity and the server endpoints the client later connects to. A
 * user is built either from an OAuth JSON response, which sets no snid so the default network id
 * applies, or from a Guest record; both constructors push the prefixed id and the name into the
 * Device singleton. Callers then fill in challenge, tournament and zoom server details from JSON
 * entries. The zoom host and port must be set before registerForOnlineFriends opens the
 * OnlineFriendsController, which unregisterForOnlineFriends closes. Changing the avatar id
 * re-resolves the profile picture through Avatar.
 */
package com.meldelix.livepoker.zlib;

import com.meldelix.livepoker.Avatar;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.guest.Guest;
import com.meldelix.livepoker.onlinefriends.OnlineFriendsController;
import com.meldelix.livepoker.onlinefriends.OnlineFriendsListener;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ZUser {

    private static final String TAG = "ZUser";

    private String name;

    private String id;

    private URL profilePictureURL;

    private URL link;

    private String hash;

    private Integer avatarId;

    private int challengeServerId;

    private String challengesServerHostName;

    private String challengesServerPort;

    private int tournamentServerId;

    private String tournamentsServerHostName;

    private String tournamentsServerPort;

    private String zoomServerHostName;

    private String zoomServerPort;

    /**
     * Only the Guest constructor assigns this, so it stays null for OAuth users.
     */
    private Long chipLimit;

    private String zoomServerHash;

    private boolean tourneyMode;

    private static final Integer SNID_DEFAULT = 1;

    /**
     * Stays null for OAuth users; getSocialNetworkId then falls back to SNID_DEFAULT.
     */
    private Integer snid;

    private boolean isGuestUser;

    private OnlineFriendsController onlineFriendsController;

    private boolean isNewGuest;

    /**
     * JSON errors become ZUnhandledErrorException and bad picture or link URLs become
     * IllegalArgumentException. Any other exception is only printed, and the object keeps
     * whichever fields were assigned before it.
     */
    public ZUser(JSONObject oauthResponse) {
        isNewGuest = false;
        try {
            JSONObject user = oauthResponse.getJSONObject("user");
            this.name = PokerUtil.decodeString(user.getString("first_name"));
            this.id = user.getString("id");

            this.profilePictureURL = new URL(user.getString("picture"));
            this.link = new URL(user.getString("link"));
            this.hash = oauthResponse.getString("hash");
            // snid is still null here, so an id of "123" is stored on the Device as "1:123".
            Device.getInstance().setUserId(getId());
            Device.getInstance().setUserName(name);
            this.isGuestUser = false;
        } catch (JSONException jex) {
            throw new ZUnhandledErrorException(jex);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ZUser(Guest user) {
        this.isNewGuest = false;
        this.name = user.getName();
        this.id = user.getUid();
        this.hash = user.getHash();
        // Integer.parseInt throws NumberFormatException for a non-numeric snid. It runs before the
        // Device call below so that getId uses the guest's network prefix.
        this.snid = Integer.parseInt(user.getSnid());
        this.avatarId = user.getAvatarId();
        this.chipLimit = user.getChipLimit();
        // A created value of 1 marks a guest account that was just made; any other value leaves
        // the flag false.
        if(user.getCreated() == 1) {
            this.isNewGuest = true;
        }
        Device.getInstance().setUserId(getId());
        Device.getInstance().setUserName(name);
        this.isGuestUser = true;
        // Replaces the profile picture only when Avatar resolves the id, since guests have no
        // picture URL of their own.
        setAvatarLocation();
    }

    /**
     * @return The chip limit of the user (null if the user is facebook, etc). Note that a Long is returned,
     * so this can exceed int's size. To guarantee no loss of precision when converting to
     * int, do a (long? -> int) check.
     */
    public Long getChipLimit() {
        return this.chipLimit;
    }

    public boolean isGuest() {
        return this.isGuestUser;
    }

    public boolean isNewGuest() {
        return this.isNewGuest;
    }

    public void setIsNewGuest(boolean isNewGuest) {
        this.isNewGuest = isNewGuest;
    }

    /**
     * Leaves the current picture unchanged when the avatar id is null or Avatar returns null for
     * it.
     */
    public void setAvatarLocation() {
        if(this.avatarId != null) {
            URL avatarLocation = Avatar.getAvatarLocation(this.avatarId.toString());
            if(avatarLocation != null) {
                this.profilePictureURL = avatarLocation;
            }
        }
    }

    public void setAvatarId(Integer avatarId) {
        this.avatarId = avatarId;
        setAvatarLocation();
    }


    public void setChallengeServerInfo(JSONObject serverEntry) {
        try {
            this.challengesServerHostName = serverEntry.getString("server");
            this.challengeServerId = serverEntry.getInt("serverID");
            this.challengesServerPort = serverEntry.getString("port");
        } catch (JSONException jex) {
            throw new ZUnhandledErrorException(jex);
        }
    }

    public void setTournamentServerInfo(JSONObject serverEntry) {
        try {
            this.tournamentsServerHostName = serverEntry.getString("sitNGoServer");
            this.tournamentServerId = serverEntry.getInt("sitNGoID");
            this.tournamentsServerPort = serverEntry.getString("sitNGoPort");
            // A sitNGoAuto of 1 turns tourney mode on; any other integer turns it off.
            int tourneyAuto = serverEntry.getInt("sitNGoAuto");
            this.tourneyMode = (tourneyAuto == 1)?true:false;
        } catch (JSONException e) {
            throw new ZUnhandledErrorException(e);
        }
    }

    public void setZoomServerInfo(JSONObject serverEntry) {
        try {
            this.zoomServerHostName = serverEntry.getString("host");
            this.zoomServerPort = serverEntry.getString("port");
            this.zoomServerHash = serverEntry.getString("hash");
        } catch (JSONException jex) {
            throw new ZUnhandledErrorException(jex);
        }
    }

    /**
     * Prefixes the raw id with the network id, for example snid 3 and id "abc" give "3:abc".
     */
    public String getId() {
        return getSocialNetworkId() + ":" + this.id;
    }

    public String getName() {
        return this.name;
    }

    public URL getProfilePictureURL() {
        return this.profilePictureURL;
    }

    public String getHash() {
        return this.hash;
    }

    public Integer getAvatarId() {
        return this.avatarId;
    }

    public boolean isRegisteredForOnlineFriends() {
        // Needs both a controller and a live connection, so a controller that has dropped its
        // connection counts as unregistered.
        return this.onlineFriendsController != null && this.onlineFriendsController.isConnected();
    }

    /**
     * getZoomServerPort throws when setZoomServerInfo has not supplied a numeric port. That
     * failure is caught and logged, and no new controller is assigned.
     */
    public void registerForOnlineFriends(OnlineFriendsListener onlineFriendsListener) {
        try {
            this.onlineFriendsController = new OnlineFriendsController(this.getZoomServerHostName(), this.getZoomServerPort(), onlineFriendsListener);
        } catch (Exception e) {
            Log.e(TAG, "Error creating OnlineFriendsController", e);
        }
    }

    public void unregisterForOnlineFriends() {
        if (this.onlineFriendsController != null) {
            // Closing before nulling releases the connection. The null check makes repeated calls
            // no-ops.
            this.onlineFriendsController.close();
            this.onlineFriendsController = null;
        }
    }

    public boolean getTourneyMode() {
        return this.tourneyMode;
    }

    public int getChallengesServerId() {
        return this.challengeServerId;
    }

    public int getTournamentsServerId() {
        return this.tournamentServerId;
    }

    public String getChallengesServerHostName() {
        return this.challengesServerHostName;
    }

    public int getChallengesServerPort() {
        // Parsed on every call from the stored string, so a missing or non-numeric port throws
        // NumberFormatException here rather than when the entry is set.
        return Integer.parseInt(this.challengesServerPort);
    }

    public String getTournamentsServerHostName() {
        return this.tournamentsServerHostName;
    }

    public int getTournamentsServerPort() {
        return Integer.parseInt(this.tournamentsServerPort);
    }

    public String getZoomServerHostName() {
        return this.zoomServerHostName;
    }

    public int getZoomServerPort() {
        // Integer.valueOf is unboxed to int, so this behaves like the parseInt getters, including
        // throwing on a null port.
        return Integer.valueOf(this.zoomServerPort);
    }

    public String getZoomServerHash() {
        return this.zoomServerHash;
    }

    public int getRank() {
        return 1;
    }

    public String getNetwork() {
        return "iPhone";
    }

    /**
     * @return The social network id of the user, or the default social network id if null
     */
    public int getSocialNetworkId() {
        return (snid == null) ? SNID_DEFAULT : snid;
    }

    public URL getProfileURL() {
        return this.link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTourneyState() {
        return 0;
    }

    public OnlineFriendsController getZoomController() {
        return this.onlineFriendsController;
    }

    public void setZoomController(OnlineFriendsController onlineFriendsController) {
        // Swaps the controller directly without closing the previous one, bypassing
        // registerForOnlineFriends.
        this.onlineFriendsController = onlineFriendsController;
    }

    public void setChallengesServerId(int challengesServerId) {
        this.challengeServerId = challengesServerId;
    }

    public void setChallengesServerHostName(String challengesServerHostName) {
        this.challengesServerHostName = challengesServerHostName;
    }

    public void setTournamentServerId(int tournamentServerId) {
        this.tournamentServerId = tournamentServerId;
    }

    public void setTournamentsServerHostName(String tournamentsServerHostName) {
        this.tournamentsServerHostName = tournamentsServerHostName;
    }

}
