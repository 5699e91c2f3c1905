/*
 * Tests the invite screen with the phone's contacts served by Contacts, a ContentProvider
 * registered under the contacts authority before each test, with the telephony feature switched
 * on. openInvites goes from the friends screen's leaderboard tab through Add friends.
 * inviteByEmail switches to the e-mail tab and checks the mail intent. inviteBySms stays on the
 * tab the screen opens with and checks the text sent through SmsManager. Both check that nothing
 * happens when no contact is selected and that an invited contact leaves the list.
 */
package com.meldelix.livepoker.presentation;

import static com.meldelix.livepoker.presentation.FriendsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.meldelix.livepoker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Invites from the friends screen's "Add friends": the phone's contacts (a provider the test fills)
 * invited by e-mail and by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest extends ScreenTests {

    /** The phone's contacts: two e-mail addresses, a mobile and a home number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri alone picks the rows: e-mail content gets two addresses, and any other uri
            // gets the phone rows. Projection, selection and order are ignored.
            if (uri.equals(Email.CONTENT_URI)) {
                MatrixCursor emails = new MatrixCursor(new String[] {Email.DISPLAY_NAME, Email.DATA1});
                emails.addRow(new Object[] {"Dan", "dan@example.com"});
                emails.addRow(new Object[] {"Eve", "eve@example.com"});
                return emails;
            }
            // One mobile and one home number; inviteBySms finds a single row, Fay, so only the
            // mobile number is offered.
            MatrixCursor phones = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE});
            phones.addRow(new Object[] {"Fay", "5550101", Phone.TYPE_MOBILE});
            phones.addRow(new Object[] {"Gus", "5550102", Phone.TYPE_HOME});
            return phones;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write methods change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Registered under ContactsContract.AUTHORITY, so the screen's queries for contacts reach
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    /** Friends screen, leaderboard tab, "Add friends". */
    static InviteFriendsActivity openInvites() throws Exception {
        FriendsActivity friends = openFriends();
        friends.findViewById(R.id.FriendsTabControl_leaderboardTab).performClick();
        friends.findViewById(R.id.friends_addFriendsButton).performClick();
        return (InviteFriendsActivity) started(InviteFriendsActivity.class);
    }

    @Test
    public void inviteByEmail() throws Exception {
        InviteFriendsActivity invite = openInvites();
        invite.findViewById(R.id.InviteEmailTab).performClick();
        ListView contacts = invite.findViewById(R.id.unselected_friends_list_view);
        assertEquals("Dan", text(rows(contacts, 2)[0], R.id.text));

        invite.findViewById(R.id.action_button).performClick();
        // With nothing selected, the send button starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Selecting Dan moves him to the selected list. Sending then starts an ACTION_SEND with
        // his address in BCC, clears the selection and leaves Eve alone in the contacts.
        shadowOf(contacts).performItemClick(0);
        ListView selected = invite.findViewById(R.id.selected_friends_list_view);
        assertEquals(1, selected.getAdapter().getCount());
        invite.findViewById(R.id.action_button).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"dan@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("Poker", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(0, selected.getAdapter().getCount());
        assertEquals(1, contacts.getAdapter().getCount());
    }

    @Test
    public void inviteBySms() throws Exception {
        InviteFriendsActivity invite = openInvites();
        ListView contacts = invite.findViewById(R.id.unselected_friends_list_view);
        assertEquals("Fay", text(rows(contacts, 1)[0], R.id.text));
        assertEquals(1, contacts.getAdapter().getCount());

        // Holds the latest dialog from before the tap. If it is still the same one after the tap,
        // the empty send opened no dialog.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        invite.findViewById(R.id.action_button).performClick();
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(contacts).performItemClick(0);
        invite.findViewById(R.id.action_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's positive button sends the SMS. The main looper is run so that what
        // the click queued on it is carried out before the checks.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("5550101", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Play poker with me", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertNotNull(popup(invite.findViewById(R.id.friend_selector)));
        // Fay's row leaves the contacts once she is invited, emptying the one-row list, and a
        // popup shows in the friend selector.
        assertEquals(0, contacts.getAdapter().getCount());
    }
}
