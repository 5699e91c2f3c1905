/*
 * Drives an invite-friends screen where the user picks device contacts and invites them by email
 * or SMS. On each resume a background task loads contacts into the shared contactList. setupList
 * then copies the contacts not yet recorded in FriendsStorage into masterList. The type bits of
 * each masterList entry decide whether it appears in the left (unselected) or right (selected)
 * table, is hidden by the search filter, or has been invited. Tapping either table flips an
 * entry's side, and the action button sends to every right-side entry and marks it invited.
 * initializeUIElements must run before onCreate, because tab setup reads views that it looks up.
 */
package com.meldelix.livepoker.presentation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.livepoker.FriendsStorage;
import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InviteFriendsCallbacks extends FriendsSelectorCallbacks {
    private static final String TAG = "InviteFriends";
    /**
     * Shared by all instances and replaced in onCreate; ContactsRequest fills its lists and checks
     * whether they are already loaded.
     */
    static CollectContacts contactList;
    /**
     * Entries for both tables. In type, bit 0 set means the right (selected) table and bit 1 set
     * means hidden. Sent invites get the exact value 2, and getStringList matches only 0 or 1, so
     * such entries show in neither table.
     */
    static List<InviteList> masterList;
    EditText inviteSearchBox;
    public static final String INTENT_INVITE_MODE = "inviteMode";
    //Taxonomies
    public static final int INVITE_TAXONOMY1 = 1;
    static final int INVITE_TAXONOMY2 = 2;
    static final int INVITE_TAXONOMY3 = 3;
    static final int INVITE_TAXONOMY4 = 4; //"user confirms sending sms invitation"
    static final int INVITE_TAXONOMY5 = 5;
    static final int INVITE_TAXONOMY15 = 15;
    static final int INVITE_TAXONOMY16 = 16;
    static final int INVITE_TAXONOMY_EMAIL = 20;
    static final int INVITE_TAXONOMY_SMS = 21;
    private TextView carrierChargesMayApplyTextView;
    /**
     * Current tab, VIEW_EMAIL or VIEW_SMS. It picks which contact list masterList indexes into and
     * which send path the action button takes.
     */
    int inviteMode = 1;
    static final int VIEW_EMAIL = 0;
    static final int VIEW_SMS = 1;
    private FrameLayout background;
    private GamePopupView popup;

    /**
     * index is the entry's position in masterList, as set by getStringList.
     */
    public static class DisplayItem {
        public String name;
        public int index;
    }

    /**
     * index points into contactList.emailList or phoneList, whichever inviteMode selected when the
     * list was built, not into masterList.
     */
    public static class InviteList {
        public String name;
        public int type;
        public int index;

        InviteList(String itemName, int itemIndex) {
            name = itemName;
            type = VIEW_EMAIL;
            index = itemIndex;
        }

        InviteList(String itemName, int itemType, int itemIndex) {
            name = itemName;
            type = itemType;
            index = itemIndex;
        }
    }


    /**
     * Reports an invite event to ZTracker. Every event starts from counter "invites", value "1"
     * and kingdom "invite_friends_icon", and the case for which overrides some of these. An
     * unknown which sends the defaults with a null phylum. count is used only by INVITE_TAXONOMY4
     * and INVITE_TAXONOMY5, where it becomes the value: Taxonomy(INVITE_TAXONOMY5, 3) sends value
     * "3" with phylum "email".
     */
    public static void Taxonomy(int which, int count) {
        String counter = "invites";
        String value = "1";
        String kingdom = "invite_friends_icon";
        String phylum = null;
        String family = null;
        String genus = null;
        String className = null;
        String milestone = null;
        String action = "count";
        switch (which) {
            case INVITE_TAXONOMY1:
                phylum = "user_clicked_lobby";
                break;
            case INVITE_TAXONOMY2:
                phylum = "user_clicked_table";
                break;
            case INVITE_TAXONOMY3:
                counter = "opt_out";
                break;
            case INVITE_TAXONOMY4:
                phylum = "sms";
                className = "friends_selected";
                value = ""+count;
                break;
            case INVITE_TAXONOMY5:
                phylum = "email";
                className = "friends_selected";
                value = ""+count;
                break;
            case INVITE_TAXONOMY15:
                counter = "text";
                phylum = "attempts";
                break;
            case INVITE_TAXONOMY16:
                counter = "appemail";
                phylum = "attempts";
                break;
            case INVITE_TAXONOMY_EMAIL:
                phylum = "accepted";
                className = "email";
                break;
            case INVITE_TAXONOMY_SMS:
                phylum = "accepted";
                className = "sms";
                break;
        }
        ZTracker.getInstance().trackMain(counter, value, kingdom, phylum, family, genus, className, milestone, action);
    }

    /**
     * Puts every entry whose type is not exactly 2 back on the visible left side, so 1 or 3
     * becomes 0, while entries of type 2 stay out of both tables. Both tables are then rebuilt
     * with new adapters.
     */
    void ResetSelectedContacts() {
        for (int i = 0; i < masterList.size(); ++i) {
            if (masterList.get(i).type != 2) {
                masterList.get(i).type = VIEW_EMAIL;
            }
        }
        tableLeft.setup();
        tableRight.setup();
    }

    /**
     * Sends the SMS invite to every entry with bit 0 set, but only after the user confirms. With
     * no message text or no selected entry it returns before any dialog. The addresses and entries
     * are gathered here, and the confirm callback works on that snapshot.
     */
    void SendTheSMS() {
        final String messageBody = Device.getSMSInviteMessage();
        if (messageBody == null) {
            return;
        }
        final List<String> sendToList = new ArrayList<String>();
        final List<InviteList> inviteList = new ArrayList<InviteList>();
        for (int i = 0; i < masterList.size(); ++i) {
            if ((masterList.get(i).type & 1) == 1) {
                int index = masterList.get(i).index;
                sendToList.add(contactList.phoneList.get(index).address);
                inviteList.add(masterList.get(i));
            }
        }
        final int sendSize = sendToList.size();
        if (sendSize == 0) {
            return;
        }

        showSmsConfirmationMessage(sendSize, new Runnable() {
            @Override
            public void run() {
                Taxonomy(INVITE_TAXONOMY4, sendSize);
                SmsManager smsManager = SmsManager.getDefault();
                // Each contact is recorded in FriendsStorage and marked 2 before its send. A bad
                // address that makes sendTextMessage throw IllegalArgumentException is therefore
                // still marked invited, and the loop carries on with the rest.
                for (int i = 0; i < sendSize; i++) {
                    int index = inviteList.get(i).index;
                    FriendsStorage.getInstance(LivePokerApplication.getContext()).addSMS(contactList.phoneList.get(index).address);
                    inviteList.get(i).type = 2;
                    try {
                        smsManager.sendTextMessage(sendToList.get(i), null, messageBody, null, null);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // Storage is saved once, after the whole batch.
                FriendsStorage.getInstance(LivePokerApplication.getContext()).save();

                // Runs after the entries are marked 2, so it redraws both tables without the sent
                // contacts.
                ResetSelectedContacts();
                // The result popup is laid over background, centered at its natural size; its
                // listener only acts on close.
                popup = new GamePopupView(LivePokerApplication.getContext());
                popup.show(GamePopupView.GamePopupType.SMS_INVITATIONS_SENT, (Object[]) null);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);

                popup.setGamePopupViewListener(new GamePopupViewListener() {
                    @Override
                    public void goToInviteFriendsByEmail() {}

                    @Override
                    public void goToInviteFriendsBySMS() {}

                    @Override
                    public void goToBuyChips() {}

                    @Override
                    public void goToNewsLink() {}

                    @Override
                    public void returnToMenu() {}

                    @Override
                    public void setNotifOptIn(boolean isOptInSet) {}

                    // Detaches the popup from background and releases its drawables, then clears
                    // the field.
                    @Override
                    public void close() {
                        background.removeView(popup);

                        if (popup != null) {
                            popup.unbindDrawables();
                            popup = null;
                        }
                    }
                });

                background.addView(popup, params);
            }

        });
    }

    /**
     * Hands the selected addresses to an email app instead of sending them itself, and asks for no
     * confirmation. Each selected contact is recorded in FriendsStorage and marked 2 while
     * gathering, and storage is saved even when nothing was selected. The contacts therefore count
     * as invited whether or not the email is finally sent.
     */
    void SendTheEmail() {
        String subject = Device.getEmailInviteSubject();
        String message = Device.getEmailInviteMessage();
        if (subject == null || message == null) {
            return;
        }
        final List<String> nameList = new ArrayList<String>();
        final List<String> sendToList = new ArrayList<String>();

        for (int i = 0; i < masterList.size(); ++i) {
            if ((masterList.get(i).type & 1) == 1) {
                int index = masterList.get(i).index;
                nameList.add(contactList.emailList.get(index).name);
                sendToList.add(contactList.emailList.get(index).address);
                FriendsStorage.getInstance(LivePokerApplication.getContext()).addEmail(contactList.emailList.get(index).address);
                masterList.get(i).type = 2;
            }
        }
        FriendsStorage.getInstance(LivePokerApplication.getContext()).save();
        int sendSize = sendToList.size();
        if (sendSize == 0) {
            return;
        }

        Taxonomy(INVITE_TAXONOMY5, sendSize);
        // All recipients go in BCC, which hides them from one another. The message is HTML, turned
        // into styled text by Html.fromHtml.
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_BCC, sendToList.toArray(new String[sendToList.size()]));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
        // A failure to start the activity, such as no app handling the intent, is only logged, and
        // the contacts stay marked invited.
        try {
            parentContext.get().startActivity(emailIntent);
        } catch (Exception e) {
            Log.e("invite", e.getMessage());
        }
        // Moves any leftover selections back to the left table and redraws, so the emailed
        // contacts disappear.
        ResetSelectedContacts();
    }

    /**
     * @param onConfirm will be called when user confirms the SMS invite
     */
    private void showSmsConfirmationMessage(int sendTo_size, final Runnable onConfirm) {
        // The count is passed as the format argument of invite_sms_confirmation.
        String message = LivePokerApplication.getContext().getString(R.string.invite_sms_confirmation, sendTo_size);
        final Context contextRef = parentContext.get();
        // If the parent context is gone, no dialog appears and onConfirm never runs, so nothing is
        // sent.
        if (contextRef != null) {
            new AlertDialog.Builder(contextRef)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setNegativeButton(R.string.invite_sms_confirmation_button_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.invite_sms_confirmation_button_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before the send starts.
                            onConfirm.run();
                        }
                    })
                    .show();
        }
    }

    /**
     * One of the two list views. Side VIEW_EMAIL (0) binds the unselected list and shows type-0
     * entries; side VIEW_SMS (1) binds the selected list and shows type-1 entries. The owner is
     * held through a weak reference.
     */
    public static class ContactTable {
        ContactTable(InviteFriendsCallbacks callbacks, int tableSide) {
            this.callbacks = new WeakReference<InviteFriendsCallbacks>(callbacks);
            side = tableSide;
        }

        WeakReference<InviteFriendsCallbacks> callbacks;
        DisplayItem[] displayItems;
        InviteListAdapter adapter;
        int side;
        ListView source;

        /**
         * Creates new items, a new adapter and a new click listener on each call. It must run
         * before rebuildList, which reuses adapter and source.
         */
        void setup() {
            displayItems = callbacks.get().getStringList(masterList, side);
            adapter = new InviteListAdapter(displayItems);
            source = (ListView) callbacks.get().mainView.get().
                    findViewById(side == VIEW_EMAIL ? R.id.unselected_friends_list_view :
                            R.id.selected_friends_list_view);
            source.setAdapter(adapter);
            source.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    // (side & 1) ^ 1 turns 0 into 1 and 1 into 0. Tapping a left row therefore
                    // moves it right, and tapping a right row moves it back.
                    callbacks.get().rebuildLists(view, side & 1 ^ 1); // flip sides...
                }
            });
        }

        /**
         * Refreshes the existing adapter in place; invalidateViews makes the list redraw its rows.
         */
        void rebuildList() {
            displayItems = callbacks.get().getStringList(masterList, side);
            adapter.SetNameList(displayItems);
            source.invalidateViews();
        }
    }

    /**
     * The side constants here only reuse the values 0 and 1. Left holds unselected contacts and
     * right holds selected ones.
     */
    ContactTable tableLeft = new ContactTable(this, VIEW_EMAIL);
    ContactTable tableRight = new ContactTable(this, VIEW_SMS);

    public void onCreate(Bundle savedInstanceState, Bundle extras) {
        // Build.VERSION.SDK is the platform level as a string, hence the parse. Below ECLAIR (API
        // 5) the old-API collector is used.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            contactList = new CollectContactsOldApi();
        } else {
            contactList = new CollectContactsNewApi();
        }
        // With extras, the mode comes from INTENT_INVITE_MODE, and getInt gives 0 (VIEW_EMAIL)
        // when the key is absent. Without extras the default is SMS. setupTabButtons may still
        // force email.
        inviteMode = extras != null ? extras.getInt(INTENT_INVITE_MODE) : VIEW_SMS;

        setupTabButtons();
        // If contactList's lists are still null, masterList stays empty until ContactsRequest
        // calls setupList again.
        setupList();
        int taxonomy = INVITE_TAXONOMY_SMS;
        // The accepted event is reported only when extras were passed. It reads inviteMode after
        // setupTabButtons, so a mode forced to email reports the email event.
        if (extras != null) {
            if (inviteMode == VIEW_SMS) {
                taxonomy = INVITE_TAXONOMY_SMS;
            }
            else {
                taxonomy = INVITE_TAXONOMY_EMAIL;
            }
            Taxonomy(taxonomy, 0);
        }
    }

    /**
     * Starts a new contacts load on every resume. Each finished load rebuilds masterList and drops
     * selections made in the meantime.
     */
    protected void onResume() {
        ContactsRequest request = new ContactsRequest();
        request.execute();
    }

    private class ContactsRequest extends AsyncTask<Void, Void, Void> {
        private ProgressDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog is shown only on phones, only while the parent context is alive,
            // and only before any list has been loaded. Cancelling it cancels the task, so
            // onPostExecute is skipped and the lists are not rebuilt.
            boolean contactsFetched = contactList.emailList != null || contactList.phoneList != null;
            if (!contactsFetched && parentContext.get() != null && !TabletHelper.isTablet()) {
                loadingDialog = ProgressDialog.show(parentContext.get(), "", LivePokerApplication.getContext().getString(R.string.loading), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and fills contactList's lists through the application's
            // content resolver.
            contactList.populateContactList(LivePokerApplication.getContext().getContentResolver(), LivePokerApplication.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Back on the UI thread, rebuilds masterList and both tables for the current mode.
            setupList();

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

        }
    }

    /**
     * Base-class friend items are ignored; this screen builds its own lists from contacts.
     */
    @Override
    protected void loadFriendsList(List<FriendSelectorListItem> friendsList) { }

    @Override
    protected boolean isTabPanelVisible() {
            return true;
    }

    @Override
    protected boolean isSelectedFriendsSubtitleViewVisible() {
        return true;
    }

    @Override
    protected void initializeUIElements(View mainView, Context parentContext) {
        super.initializeUIElements(mainView, parentContext);

        // Kept weakly; the SMS dialog, the loading dialog and the email intent all read it.
        this.parentContext = new WeakReference<Context>(parentContext);
        // Must be looked up before setupTabButtons, which sets its visibility.
        carrierChargesMayApplyTextView = (TextView) mainView.findViewById(R.id.selected_friends_subtitle_view);
        inviteSearchBox = (EditText) mainView.findViewById(R.id.filter_edit_text);
        setupTabButtons();
        Log.d(TAG, "Done");
        inviteSearchBox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The text is uppercased because filterList compares it with uppercased names, so
                // the search ignores case.
                filterList(s.toString().toUpperCase());
            }
        });
        // Frame that SendTheSMS adds its result popup to.
        background = (FrameLayout) mainView.findViewById(R.id.friend_selector);
    }

    /**
     * Maps a touch on the alphabet strip to a row of the left list. The position is clamped to
     * 0..vHeight, scaled to 0..26 and truncated to a letter. With vHeight 520 and coordY 130 the
     * scale gives 6.5, so ychar is 'G'. coordY equal to vHeight gives 26, one past 'Z', which is
     * then clamped to 'Z'.
     */
    @Override
    protected void abcScrollTouch(float coordY, float vHeight) {
        if (tableLeft.displayItems == null) {
            return;
        }
        if (coordY < 0) {
            coordY = 0;
        }
        if (coordY > vHeight) {
            coordY = vHeight;
        }
        coordY = coordY / vHeight * 26;
        // map the touch position onto a letter A..Z
        char ychar = (char) (int) ('A' + coordY);
        if (ychar > 'Z') {
            ychar = 'Z';
        }
        ListView leftList = (ListView) mainView.get().findViewById(R.id.unselected_friends_list_view);
        int newselection;
        int selection = leftList.getSelectedItemPosition();
        newselection = selection;
        int i;
        // Picks the last row whose first letter comes before ychar, so 'G' lands on the last name
        // starting with A to F. Rows with empty names are skipped. If no row qualifies, the
        // selection stays as it was and setSelection is not called.
        for (i = 0; i < tableLeft.displayItems.length; ++i) {
            DisplayItem displayItem = tableLeft.displayItems[i];
            if (displayItem.name.length() != 0) {
                char firstLetter = displayItem.name.toUpperCase().charAt(0);
                if (firstLetter < ychar) {
                    newselection = i;
                }
            }
        }
        if (newselection != selection) {
            leftList.setSelection(newselection);
        }
    }

    /**
     * Wires both tabs and paints them for inviteMode. Without telephony the mode is forced to
     * email and the SMS tab is drawn at alpha 25 out of 255. That tab can still be clicked, but
     * smsTabButtonOnClick ignores the click.
     */
    void setupTabButtons() {
        ImageButton emailTab = (ImageButton) mainView.get().findViewById(R.id.InviteEmailTab);
        emailTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                emailTabButtonOnClick(v);
            }
        });
        ImageButton smslTab = (ImageButton) mainView.get().findViewById(R.id.InviteSMSTab);
        smslTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                smsTabButtonOnClick(v);
            }
        });

        if (!TabletHelper.hasTelephony()) {
            Log.i(TAG, "Disabling SMS because no telephony was detected");
            inviteMode = VIEW_EMAIL;
            smslTab.setAlpha(25);
        }
        // Tablets use popover header images and phones use tab images.
        if (TabletHelper.isTablet()) {
            switch (inviteMode) {
                case VIEW_EMAIL:
                    emailTab.setImageResource(R.drawable.btn_popover_header_lft_on);
                    smslTab.setImageResource(R.drawable.btn_popover_header_rt_off);
                    break;
                case VIEW_SMS:
                    emailTab.setImageResource(R.drawable.btn_popover_header_lft_off);
                    smslTab.setImageResource(R.drawable.btn_popover_header_rt_on);
                    break;
            }
        } else {
            switch (inviteMode) {
                case VIEW_EMAIL:
                    emailTab.setImageResource(R.drawable.tab_email_on);
                    smslTab.setImageResource(R.drawable.tab_sms_off);
                    break;
                case VIEW_SMS:

                    emailTab.setImageResource(R.drawable.tab_email_off);
                    smslTab.setImageResource(R.drawable.tab_sms_on);
                    break;
            }
        }
        // The carrier-charges text shows only in SMS mode.
        carrierChargesMayApplyTextView.setVisibility(inviteMode == VIEW_SMS ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the entries whose type equals type exactly, in masterList order, as DisplayItems
     * that carry their masterList position. A first pass counts matches to size the array. The
     * result is null rather than empty when the input is null or nothing matches. For types
     * [0,1,0,2] and type 0 it yields positions 0 and 2.
     */
    DisplayItem[] getStringList(List<InviteList> inStrings, int type) {
        DisplayItem[] outStrings;
        if (inStrings == null) {
            outStrings = null;
        } else {
            int i, newSize = 0;
            for (i = 0; i < inStrings.size(); ++i) {
                if (inStrings.get(i).type == type) {
                    ++newSize;
                }
            }
            if (newSize == 0) {
                outStrings = null;
            } else {
                outStrings = new DisplayItem[newSize];
                int j = 0;
                for (i = 0; i < inStrings.size(); ++i) {
                    if (inStrings.get(i).type == type) {
                        InviteList invite = inStrings.get(i);
                        outStrings[j] = new DisplayItem();
                        outStrings[j].name = invite.name;
                        outStrings[j].index = i;
                        ++j;
                    }
                }
            }
        }
        return outStrings;
    }

    /**
     * Applies a search to left-side entries only; right-side entries keep their state. A left
     * entry whose uppercased name contains searchString loses its hidden bit, unless
     * FriendsStorage already holds its address, so invited entries stay hidden. Every other left
     * entry gets the hidden bit. An empty search matches every name, so all entries not yet
     * invited reappear. The left table is redrawn only when some type changed.
     */
    void filterList(String searchString) {
        boolean changed = false;
        for (int i = 0; i < masterList.size(); ++i) {
            int type = masterList.get(i).type;
            int rightSide = type & 1;
            int hidden = type & 2;
            if (rightSide == 0) {
                int nameIndex = masterList.get(i).name.toUpperCase().indexOf(searchString);
                if (nameIndex >= 0) {
                    if (hidden == 2 && !isInvited(masterList.get(i))) {
                        // type &= 1 keeps only the side bit, so a hidden left entry (2) becomes 0.
                        masterList.get(i).type &= 1;
                        changed = true;
                    }
                } else {
                    masterList.get(i).type |= 2;
                    changed = true;
                }
            }
        }
        if (changed) {
            tableLeft.displayItems = getStringList(masterList, VIEW_EMAIL);
            InviteListAdapter inviteAdapter = (InviteListAdapter) tableLeft.source.getAdapter();
            inviteAdapter.SetNameList(tableLeft.displayItems);
            tableLeft.source.invalidateViews();
        }
    }

    /**
     * Looks up the entry's address in FriendsStorage: the phone list in SMS mode, the email list
     * otherwise. It relies on masterList having been built for the current mode.
     */
    private boolean isInvited(InviteList item) {
        FriendsStorage friendsStorage = FriendsStorage.getInstance(LivePokerApplication.getContext());
        if (inviteMode == VIEW_SMS) {
            return friendsStorage.smsIsPresent(contactList.phoneList.get(item.index).address);
        }
        return friendsStorage.emailIsPresent(contactList.emailList.get(item.index).address);
    }

    void rebuildLists(View view, int type) {
        // The tapped row's tag carries srcIndex, used as a masterList position. That entry gets
        // the new type, and both tables are rebuilt.
        InviteListAdapter.ViewHolder holder = (InviteListAdapter.ViewHolder) view.getTag();
        masterList.get(holder.srcIndex).type = type;
        tableLeft.rebuildList();
        tableRight.rebuildList();
    }

    /**
     * Fills masterList with 20 placeholder entries named name:0 to name:19, with index 0 to 19.
     * Sending or filtering reads those indexes as contact positions.
     */
    void CreateListFrom_Test() {
        masterList.clear();
        for (int i = 0; i < 20; ++i) {
            InviteList invite = new InviteList("name:" + i, i);
            masterList.add(invite);
        }
    }

    /**
     * Builds masterList from the email contacts whose address FriendsStorage does not hold yet.
     * Each entry keeps its contact position, so positions drift once a contact is skipped: with
     * contacts a, b, c and b stored, masterList holds a with index 0 and c with index 2. If the
     * email list is not loaded, masterList is left untouched.
     */
    void CreateListFrom_Email() {
        if (contactList == null || contactList.emailList == null) {
            return;
        }

        FriendsStorage friendsStorage = FriendsStorage.getInstance(LivePokerApplication.getContext());

        masterList.clear();
        for (int i = 0; i < contactList.emailList.size(); ++i) {
            CollectContacts.PokerContact pokerContact = contactList.emailList.get(i);
            if(!friendsStorage.emailIsPresent(pokerContact.address)) {
                InviteList invite = new InviteList(pokerContact.name, i);
                masterList.add(invite);
            }
        }
    }

    /**
     * Same as CreateListFrom_Email, for phone contacts and stored SMS addresses.
     */
    void CreateListFrom_SMS() {
        if (contactList == null || contactList.phoneList == null) {
            return;
        }

        FriendsStorage friendsStorage = FriendsStorage.getInstance(LivePokerApplication.getContext());

        masterList.clear();
        for (int i = 0; i < contactList.phoneList.size(); ++i) {
            CollectContacts.PokerContact pokerContact = contactList.phoneList.get(i);
            if(!friendsStorage.smsIsPresent(pokerContact.address)) {
                InviteList invite = new InviteList(pokerContact.name, i);
                masterList.add(invite);
            }
        }
    }

    void setupList() {
        // A new list on every call, so each tab switch or finished load drops selections and
        // hidden bits. The search box text is not applied again.
        masterList = new ArrayList<InviteList>();
        switch (inviteMode) {
            case VIEW_EMAIL:
                CreateListFrom_Email();
                break;
            case VIEW_SMS:
                CreateListFrom_SMS();
                break;
        }
        tableLeft.setup();
        tableRight.setup();

        //No contacts?
        ListView unSelectedContacts = (ListView) mainView.get().findViewById(R.id.unselected_friends_list_view);
        TextView nocontacts = (TextView) mainView.get().findViewById(R.id.unselected_friends_list_nocontacts);
        // The label shows whenever the left list has no rows, including when every contact has
        // already been invited.
        if (unSelectedContacts.getAdapter().isEmpty()) {
            nocontacts.setVisibility(View.VISIBLE);
        }
        else {
            nocontacts.setVisibility(View.INVISIBLE);
        }
    }

    public void emailTabButtonOnClick(View view) {
        // Switching tabs rebuilds the list for email mode.
        inviteMode = VIEW_EMAIL;
        setupTabButtons();
        setupList();
    }

    public void smsTabButtonOnClick(View view) {
        // Ignored without telephony, which matches the dimmed tab.
        if (TabletHelper.hasTelephony()) {
            inviteMode = VIEW_SMS;
            setupTabButtons();
            setupList();
        }
    }

    public void onDestroy() {
        // source is null for a table whose setup never ran.
        if (tableLeft.source != null) {
            tableLeft.source.setAdapter(null);
        }
        if (tableRight.source != null) {
            tableRight.source.setAdapter(null);
        }

    }

    @Override
    public void actionButtonOnClick(View view) {
        // Sends to the selected entries through the path for the current mode.
        switch (inviteMode) {
            case VIEW_EMAIL:
                SendTheEmail();
                break;
            case VIEW_SMS:
                SendTheSMS();
                break;
        }
    }

    @Override
    protected CharSequence getActioButtonText() {
        return LivePokerApplication.getContext().getString(R.string.send_invite);
    }

    @Override
    protected void performActionWithSelectedFriends(List<FriendSelectorListItem> selectedFriendsList) { }


}
