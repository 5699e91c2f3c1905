package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.presentation.customviews.listeners.GamePopupViewListener;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZNews;
import com.meldelix.livepoker.zlib.ZTracker;

import java.text.NumberFormat;

/**
 * <p>
 * This class represents a non-modal popup that will comes up above the entire view hierarchy in our application.
 * </p>
 * <p/>
 * <p>
 * This class is heavily ingrained with our graphic designs so however its UI is setup then that is how you'll
 * get it.  If you are dynamically changing the content then this is the layout you're going to get, so instead
 * we provide a simpler way to interact with it through the "show" and the "closePopup".
 * </p>
 * <p/>
 * <p>
 * It is pretty much stateless, and provides just an API to describe what type to show.
 * </p>
 */

public class GamePopupView extends TabletFrameLayout {
    /**
     * <p>
     * This contains a list of popup types we can handle in the player.  When you are using this in conjuction
     * with the show method then you will be able to quickly add new types.
     * </p>
     */
    public enum GamePopupType {
        HAND_IN_PROGRESS,            //    #0 Hand in progress
        SEAT_TAKEN,                    //    #1 Seat taken, popup
        FAILED_TO_CONNECT_MENU,        //    #2 Failed to join room, menu
        FAILED_TO_BE_SEATED_MENU,    //    #3 Failed to be seated, menu
        LOG_KO,                        //    #4 Login was ko'd
        WELCOME_TOURNY,                //    #5 Welcome to a tournament
        BLIND_INCREASE_TOURNY,        //    #6 Blinds have increased
        ELIMINATION_TOURNY,            //    #7 Eliminated in a tournament
        NOT_ENOUGH_CHIPS,            //    #8 Not enough chips
        SEATS_FULL,                    //    #9 Seats are full
        FRIEND_SPECTATING,            //    #10 Friend is spectating
        NO_MORE_GIFTS_ALLOWED,        //    #11 No more gifts allowed to be claimed notification
        NO_ENOUGH_GIFTS,            //    #12 Not enough gifts collected for claiming
        TABLE_UNAVAILABLE,            //    #13 Table unavailable
        SMS_INVITATIONS_SENT,        //    #14 SMS invitations sent
        PUSH_NOTIF_ENABLE,            //    #15 Push notification enable
        NO_MORE_GIFTS_CLAIM_ALLOWED,//    #16 No more gifts claim allowed
        NEWS,                        //    #17 Show news text message
        UPGRADE_BONUS,                //    #18 Upgrade Bonus message
        LEAVE_TABLE,
        FAILED_TO_GET_TABLES,
        BUDDY_INVITE_CONFIRMATION,
        BUY_CHIPS_ERROR,
        HOME_SHORTCUT,
        BUDDY_MISSED,
        NEW_GUEST_USER
    }

    // Events to send off to whoever needs to know.
    private GamePopupViewListener listener;

    // All of our UI elements that we need to track.
    private FrameLayout gamePopupRoot;
    private ImageView backgroundImage;
    private ImageView girlImage;

    private Button defaultButton;
    private Button button1;
    private Button button2;
    private Button closeButton;
    private Button closeButtonSmall;
    private TextView messageLabel;
    private TextView popupLabel;

    // Internal class vars.
    private static final String TAG = "GamePopupView";
    /**
     * This is null until the first show() call.
     */
    private GamePopupType currentType;

    /**
     * <p>
     * Simply constructor that must be here for app to be booted.
     * </p>
     *
     * @param context is our application context.
     */
    public GamePopupView(Context context) {
        super(context);
        // The layout must be inflated before bindUIElements(), because findViewById returns null
        // for views that are not there yet.
        LayoutInflater.from(context).inflate(R.layout.game_popup_view, this, true);
        bindUIElements();
    }

    /**
     * <p>
     * Simply constructor that must be here for app to be booted.
     * </p>
     *
     * @param context is our application context.
     * @param attrs   are the attributes to show up.
     */
    public GamePopupView(Context context, AttributeSet attrs) {
        // Same order as the one-argument constructor: the layout is inflated before the views are
        // looked up.
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.game_popup_view, this, true);
        bindUIElements();
    }

    /**
     * <p>
     * When you call the "show" this is what type is being displayed right now.
     * </p>
     *
     * @return what type popup is showing.
     */
    public GamePopupType getPopupType() {
        return currentType;
    }

    /**
     * <p>
     * This is called whenever we require a popup to go away.  It fades it instead of just removing it abruptly.
     * </p>
     */
    void closePopupAction() {
        SoundManager.play(getContext(), R.raw.button_click);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(250);
        startAnimation(alpha);
        // startAnimation only schedules the animation for the next frame, so a listener set right
        // after it still gets onAnimationEnd.
        alpha.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                // This reads currentType when the 250 ms fade ends, so a show() call during the
                // fade decides which branch runs. For PUSH_NOTIF_ENABLE, closing counts as
                // declining, and closePopup() is not called here. listener is used without a null
                // check, so it must be set before any close button is tapped.
                if (currentType == GamePopupType.PUSH_NOTIF_ENABLE) {
                    listener.setNotifOptIn(false);
                } else {
                    GamePopupView.this.closePopup();

                    // closePopup() runs first, and the return to the menu follows only for
                    // NOT_ENOUGH_CHIPS.
                    if (currentType == GamePopupView.GamePopupType.NOT_ENOUGH_CHIPS) {
                        listener.returnToMenu();
                    }
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * <p>
     * This is called whenever we hit the first button listed.  For our different popups we make
     * different calls as we depend on the upper layer to do our interogating.
     * </p>
     *
     */
    void executeButton1Action() {
        SoundManager.play(getContext(), R.raw.button_click);

        if (listener != null) {
            // For these three types button1 is the "Watch" choice and only dismisses the popup.
            // Other types hide and disable button1.
            if ((currentType == GamePopupType.SEAT_TAKEN) || (currentType == GamePopupType.NOT_ENOUGH_CHIPS) || (currentType == GamePopupType.SEATS_FULL)) {
                closePopup();
            } else if (currentType == GamePopupType.PUSH_NOTIF_ENABLE) {
                listener.setNotifOptIn(true);
            }
        }
    }

    /**
     * <p>
     * This is called whenever we hit the second button listed.  For our different popups we make
     * different calls as we depend on the upper layer to do our interogating.
     * </p>
     */
    void executeButton2Action() {
        SoundManager.play(getContext(), R.raw.button_click);

        if (listener != null) {
            // Switching on a null enum throws NullPointerException, so show() must have run before
            // button2 can be clicked. Types with no case here, such as HAND_IN_PROGRESS or
            // UPGRADE_BONUS, do nothing when button2 is pressed.
            switch (currentType) {
                case SEAT_TAKEN:
                case SEATS_FULL:
                case FAILED_TO_CONNECT_MENU:
                case FAILED_TO_BE_SEATED_MENU:
                    listener.returnToMenu();
                    break;

                // The return to the menu is requested before the chip store, and the listener
                // receives them in that order.
                case NOT_ENOUGH_CHIPS:
                    listener.returnToMenu();
                    listener.goToBuyChips();
                    break;

                case PUSH_NOTIF_ENABLE:
                    listener.setNotifOptIn(true);
                    break;

                case LEAVE_TABLE:
                    listener.returnToMenu();
                    break;
                case NEW_GUEST_USER:
                    closePopup();
                    break;
                case WELCOME_TOURNY:
                case FAILED_TO_GET_TABLES:
                case BUDDY_INVITE_CONFIRMATION:
                case TABLE_UNAVAILABLE:
                case LOG_KO:
                    closePopup();
                    break;

                case ELIMINATION_TOURNY:
                    listener.returnToMenu();
                    break;

                case NEWS:
                    listener.goToNewsLink();

                    ZTracker.getInstance().trackMain(
                            "dialog_box",
                            null,
                            "simple_message",
                            "clicked_yes",
                            null);
                    break;
            }
        }
    }

    /**
     * <p>
     * Asks the listener to dismiss the current popup.
     * </p>
     */
    public void closePopup() {
        // The popup is removed only by the listener. Without one, this logs an error and the popup
        // stays up.
        if (listener != null) {
            listener.close();
        } else {
            Log.e(TAG, "Error! Close button was pushed without a listener.");
        }
    }

    /**
     * <p>
     * Swaps out the UI elements based on the GameType supplied and shows a fade where we don't
     * actually see the UI elements change.  For the most part there will only be one popup active
     * at any time.
     * </p>
     *
     * @param theType is what type popup should we really show.
     */
    public void show(GamePopupType theType) {
        // The cast makes args itself null rather than an array holding one null, so
        // BUY_CHIPS_ERROR can tell that no message was passed. Types that read args[0] must be
        // shown through the varargs overload instead.
        this.show(theType, (Object[]) null);
    }

    /**
     * <p>
     * Swaps out the UI elements based on the GameType supplied and shows a fade where we don't
     * actually see the UI elements change.  For the most part there will only be one popup active
     * at any time.
     * </p>
     *
     * @param theType is what type popup should we really show.
     * @param args Additional arguments passed to format strings.
     */
    public void show(GamePopupType theType, Object... args) {
        // The fade-in starts at alpha 0 before the content is swapped, so the swap itself is not
        // seen.
        AlphaAnimation alpha;
        alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(250);
        startAnimation(alpha);

        Log.i(TAG, "show popup with type: " + theType);
        // tablet
        float tabletScale = TabletHelper.tabletScale(this.getContext());
        // scale is screen density times the tablet factor. Density 2.0 with a tablet factor of 1.5
        // gives 3.0, so a 40 unit padding becomes 120 px.
        float scale = this.getContext().getResources().getDisplayMetrics().density * tabletScale;

        Context context = this.getContext();
        switch (theType) {
            case SEAT_TAKEN:
                showMainButtons(
                        context.getString(R.string.GamePopupView_SeatTaken),
                        context.getString(R.string.GamePopupView_Watch),
                        context.getString(R.string.GamePopupView_ReturnMenu));

                this.popupLabel.setPadding(0, (int) (40 * scale), 0, 0);
                break;
            case SEATS_FULL:
                showMainButtons(
                        context.getString(R.string.GamePopupView_RoomIsFull),
                        context.getString(R.string.GamePopupView_Watch),
                        context.getString(R.string.GamePopupView_ReturnMenu));
                popupLabel.setPadding(0, (int) (40 * scale), 0, 0);
                break;

            case NOT_ENOUGH_CHIPS:
                showMainButtons(
                        context.getString(R.string.GamePopupView_CannotAfford),
                        context.getString(R.string.GamePopupView_Watch),
                        context.getString(R.string.GamePopupView_EarnMoreChips));
                popupLabel.setPadding(0, (int) (35 * scale), 0, 0);
                break;

            case PUSH_NOTIF_ENABLE:
                showMainButtons(
                        context.getString(R.string.GamePopupView_EnablePushNotif),
                        context.getString(R.string.GamePopupView_YesLetMeKnow),
                        null,
                        true);
                break;

            case FAILED_TO_CONNECT_MENU:
                showButton2(
                        context.getString(R.string.GamePopupView_ConnectionError),
                        context.getString(R.string.GamePopupView_ReturnMenu));
                break;

            case FAILED_TO_BE_SEATED_MENU:
                showButton2(
                        context.getString(R.string.GamePopupView_ServerError),
                        context.getString(R.string.GamePopupView_ReturnMenu));
                break;

            case NEW_GUEST_USER:
                showButton2(
                        context.getString(R.string.GuestMode_Welcome_Popup_Message),
                        context.getString(R.string.GamePopupView_OK));
                break;

            case LEAVE_TABLE:
                // This layout is built by hand because it needs both labels and the close button
                // visible together. button2 returns to the menu and the close button fades the
                // popup.
                this.button2.setText(context.getString(R.string.GamePopupView_LeaveTable_Button));
                this.button2.setVisibility(VISIBLE);
                this.button2.setEnabled(true);
                this.backgroundImage.setVisibility(VISIBLE);
                this.popupLabel.setText(context.getString(R.string.GamePopupView_LeaveTable_Title));
                if (TabletHelper.isTablet()) {
                    this.popupLabel.setTextSize(25);
                } else {
                    this.popupLabel.setTextSize(20);
                }
                this.popupLabel.setVisibility(VISIBLE);

                this.popupLabel.setPadding(0, (int) (5 * scale), 0, 0);

                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (200 * scale), (int) (200 * scale), Gravity.CENTER_HORIZONTAL));
                this.messageLabel.setText(context.getString(R.string.GamePopupView_LeaveTable_Text));
                this.messageLabel.setVisibility(VISIBLE);
                this.messageLabel.setPadding(0, (int) (10 * scale), 0, 0);
                // tablet
                if (TabletHelper.isTablet()) {
                    // On tablets the label keeps the size it already has, while phones get a fixed
                    // 18.
                    this.messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageLabel.getTextSize());
                } else {
                    this.messageLabel.setTextSize(18);
                }

                this.closeButton.setVisibility(VISIBLE);
                this.closeButton.setEnabled(true);

                this.button1.setVisibility(INVISIBLE);
                this.button1.setEnabled(false);
                this.girlImage.setVisibility(INVISIBLE);
                this.defaultButton.setVisibility(INVISIBLE);
                this.defaultButton.setEnabled(false);
                break;

            case FAILED_TO_GET_TABLES:
                showButton2(
                        context.getString(R.string.GamePopupView_NoTablesError),
                        context.getString(R.string.GamePopupView_OK));
                break;

            case BUDDY_INVITE_CONFIRMATION:
                this.button2.setText(context.getString(R.string.GamePopupView_BuddyConfirm_Button));
                this.button2.setVisibility(VISIBLE);
                this.button2.setEnabled(true);
                this.backgroundImage.setVisibility(VISIBLE);
                this.popupLabel.setText(context.getString(R.string.GamePopupView_BuddyConfirm_Title));
                this.popupLabel.setTextSize(25);
                this.popupLabel.setVisibility(VISIBLE);
                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (300 * scale), (int) (200 * scale), Gravity.CENTER_HORIZONTAL));
                // args[0] must be a String. It is the only format argument of
                // GamePopupView_BuddyConfirm_Text.
                this.messageLabel.setText(context.getString(R.string.GamePopupView_BuddyConfirm_Text, (String) args[0]));
                this.messageLabel.setVisibility(VISIBLE);

                // The close button is disabled here, so button2 is the only way out, and button2
                // closes the popup for this type.
                this.closeButton.setVisibility(INVISIBLE);
                this.closeButton.setEnabled(false);

                this.button1.setVisibility(INVISIBLE);
                this.button1.setEnabled(false);
                this.girlImage.setVisibility(INVISIBLE);
                this.defaultButton.setVisibility(INVISIBLE);
                this.defaultButton.setEnabled(false);
                break;

            case WELCOME_TOURNY:
                this.button2.setText(context.getString(R.string.GamePopupView_WelcomeMessage_Button));
                this.button2.setVisibility(VISIBLE);
                this.button2.setEnabled(true);
                this.backgroundImage.setVisibility(VISIBLE);
                this.popupLabel.setText(context.getString(R.string.GamePopupView_WelcomeMessage_Title));
                this.popupLabel.setTextSize(25);
                this.popupLabel.setVisibility(VISIBLE);
                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (300 * scale), (int) (200 * scale), Gravity.CENTER_HORIZONTAL));
                // Both arguments must be boxed Long values. An Integer here throws
                // ClassCastException at the cast.
                this.messageLabel.setText(context.getString(R.string.GamePopupView_WelcomeMessage_Text,
                                (Long) args[0],
                                (Long) args[1]));
                this.messageLabel.setVisibility(VISIBLE);

                // As with the buddy confirmation, button2 is the only exit, and it calls
                // closePopup().
                this.closeButton.setVisibility(INVISIBLE);
                this.closeButton.setEnabled(false);

                this.button1.setVisibility(INVISIBLE);
                this.button1.setEnabled(false);
                this.girlImage.setVisibility(INVISIBLE);
                this.defaultButton.setVisibility(INVISIBLE);
                this.defaultButton.setEnabled(false);
                break;

            case LOG_KO:
                showButton2(
                        context.getString(R.string.GamePopupView_LoggingProblem),
                        context.getString(R.string.GamePopupView_Register));
                break;

            case ELIMINATION_TOURNY:
                // args[0] must be an Integer place. Any other boxed type throws
                // ClassCastException. Zero, negative, or places above 3 all take the default
                // branch.
                Integer place = Integer.class.cast(args[0]);
                Room tournyTable = Device.getInstance().getService().getRoom();
                // The pool is entry fee times seat count, not the chips actually paid in. For
                // example, a 1,000 fee at a 10-seat table gives a 10,000 pool, which pays 5,000,
                // 3,000 and 2,000 for places 1 to 3. The "50%", "30%" and "20%" strings are fixed
                // text and must be kept in step with the multipliers.
                long newPool = tournyTable.getEntryFee() * tournyTable.getMaxPlayers();
                NumberFormat formatter = NumberFormat.getInstance();
                formatter.setGroupingUsed(true);
                String formattedPoolAmount = formatter.format(newPool);
                long winningAmount;
                String formattedWinningAmount;

                switch (place.intValue()) {
                    case 1:                                                     // Got first place.
                        // The float product is truncated by the cast to long, so any fraction of a
                        // chip is dropped.
                        winningAmount = (long) (newPool * .5f);
                        formattedWinningAmount = formatter.format(winningAmount);
                        showButton2(
                                context.getString(R.string.GamePopupView_YouWonTourny, place, context.getString(R.string.GamePopupView_First), formattedWinningAmount, "50%", formattedPoolAmount),
                                context.getString(R.string.GamePopupView_ReturnMenu));

                        break;
                    case 2:                                                     // Got 2nd place.
                        winningAmount = (long) (newPool * .3f);
                        formattedWinningAmount = formatter.format(winningAmount);
                        showButton2(
                                context.getString(R.string.GamePopupView_YouWonTourny, place, context.getString(R.string.GamePopupView_Second), formattedWinningAmount, "30%", formattedPoolAmount),
                                context.getString(R.string.GamePopupView_ReturnMenu));

                        break;
                    case 3:                                                     // Got 3rd place.
                        winningAmount = (long) (newPool * .2f);
                        formattedWinningAmount = formatter.format(winningAmount);
                        showButton2(
                                context.getString(R.string.GamePopupView_YouWonTourny, place, context.getString(R.string.GamePopupView_Third), formattedWinningAmount, "20%", formattedPoolAmount),
                                context.getString(R.string.GamePopupView_ReturnMenu));
                        break;
                    default:                                                    // Higher than 3rd place it seems.
                        showButton2(
                                context.getString(R.string.GamePopupView_TookPlaceTourny, place),
                                context.getString(R.string.GamePopupView_ReturnMenu));
                        break;
                }
                break;

            case TABLE_UNAVAILABLE:
                this.button2.setText(context.getString(R.string.GamePopupView_TableUnavailable_Button));
                this.button2.setVisibility(VISIBLE);
                this.button2.setEnabled(true);
                this.backgroundImage.setVisibility(VISIBLE);
                this.popupLabel.setText(context.getString(R.string.GamePopupView_TableUnavailable_Title));
                this.popupLabel.setVisibility(VISIBLE);
                this.popupLabel.setPadding(0, (int) (15 * scale), 0, 0);
                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (300 * scale), (int) (200 * scale), Gravity.CENTER_HORIZONTAL));
                // args[0] and args[1] must be Long. They are shortened by
                // PokerUtil.formatAmountShort before formatting.
                this.messageLabel.setText(context.getString(R.string.GamePopupView_TableUnavailable_Text,
                                PokerUtil.formatAmountShort(((Long) args[0]).longValue()),
                                PokerUtil.formatAmountShort(((Long) args[1]).longValue())));
                this.messageLabel.setVisibility(VISIBLE);

                this.button1.setVisibility(INVISIBLE);
                this.button1.setEnabled(false);
                this.girlImage.setVisibility(INVISIBLE);
                this.defaultButton.setVisibility(INVISIBLE);
                this.defaultButton.setEnabled(false);
                // The close button is disabled, so button2, which closes the popup, is the only
                // way out.
                this.closeButton.setVisibility(INVISIBLE);
                this.closeButton.setEnabled(false);
                break;

            case FRIEND_SPECTATING:
                showSimpleMessage(context.getString(R.string.LivePokerGameActivity_friendSpectatingAlertMessage));
                if (TabletHelper.isTablet()) {
                    // Tablets get a wider popup for this message.
                    this.gamePopupRoot.setLayoutParams(new FrameLayout.LayoutParams((int)(260 * scale), (int)(162 * scale)));
                    this.messageLabel.setTextSize(14);
                } else {
                    this.gamePopupRoot.setLayoutParams(new FrameLayout.LayoutParams((int)(244 * scale), (int)(162 * scale)));
                    this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int)(244 * scale), (int)(162 * scale)));
                    this.messageLabel.setTextSize(14);
                }
                break;

            case HAND_IN_PROGRESS:
                this.button1.setVisibility(INVISIBLE);
                this.button1.setEnabled(false);
                this.button2.setVisibility(INVISIBLE);
                this.button2.setEnabled(false);
                this.popupLabel.setVisibility(INVISIBLE);
                this.backgroundImage.setVisibility(INVISIBLE);
                this.girlImage.setVisibility(VISIBLE);
                this.messageLabel.setVisibility(VISIBLE);
                // Only this case makes closeButtonSmall visible. No path in this class sets it
                // back to INVISIBLE.
                this.closeButtonSmall.setVisibility(VISIBLE);
                this.closeButton.setVisibility(INVISIBLE);
                this.defaultButton.setVisibility(VISIBLE);
                this.defaultButton.setEnabled(true);

                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (244 * scale), (int) (162 * scale), Gravity.CENTER));
                this.messageLabel.setPadding((int) (80 * scale), (int) (10 * scale), 0, 0);
                break;

            case NO_MORE_GIFTS_ALLOWED:
            case NO_ENOUGH_GIFTS:
                this.button1.setVisibility(INVISIBLE);
                this.button1.setEnabled(false);
                this.button2.setVisibility(INVISIBLE);
                this.button2.setEnabled(false);
                this.popupLabel.setVisibility(VISIBLE);
                // The count comes from the shared gifts data at the moment of showing. It is not
                // refreshed while the popup stays up.
                this.popupLabel.setText(
                        theType == GamePopupType.NO_ENOUGH_GIFTS ?
                                context.getString(
                                        R.string.MFSGifts_NoEnoughGiftsMessage,
                                        Device.getInstance().getGiftsData().remainingChipGiftCount())
                                :
                                context.getString(R.string.MFSGifts_NoMoreGiftsAllowedMessage));
                this.popupLabel.setGravity(Gravity.CENTER);
                this.backgroundImage.setVisibility(VISIBLE);
                this.girlImage.setVisibility(INVISIBLE);
                this.messageLabel.setVisibility(INVISIBLE);
                this.closeButton.setVisibility(VISIBLE);
                this.defaultButton.setVisibility(VISIBLE);
                this.defaultButton.setEnabled(true);
                break;

            case NO_MORE_GIFTS_CLAIM_ALLOWED:
                this.button1.setVisibility(INVISIBLE);
                this.button1.setEnabled(false);
                this.button2.setVisibility(INVISIBLE);
                this.button2.setEnabled(false);
                this.popupLabel.setVisibility(VISIBLE);
                this.popupLabel.setText(context.getString(R.string.MFSGifts_NoMoreGiftsClaimAllowedMessage));
                this.popupLabel.setGravity(Gravity.CENTER);
                this.backgroundImage.setVisibility(VISIBLE);
                this.girlImage.setVisibility(INVISIBLE);
                this.messageLabel.setVisibility(INVISIBLE);
                this.closeButton.setVisibility(VISIBLE);
                this.defaultButton.setVisibility(VISIBLE);
                this.defaultButton.setEnabled(true);
                break;

            case SMS_INVITATIONS_SENT:
                showSimpleMessage(context.getString(R.string.InvitationsSent));
                this.gamePopupRoot.setLayoutParams(new FrameLayout.LayoutParams((int) (244 * scale), (int) (162 * scale)));
                this.popupLabel.setPadding(0, (int) (40 * scale), 0, 0);
                break;


            case BLIND_INCREASE_TOURNY:
                // The whole args array is passed on, so its elements become the format arguments
                // of GamePopupView_BlindAre in order.
                showSimpleMessage(context.getString(R.string.GamePopupView_BlindAre, args));
                this.gamePopupRoot.setLayoutParams(new FrameLayout.LayoutParams((int) (244 * scale), (int) (162 * scale)));

                if (!TabletHelper.isTablet()) {
                    this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (244 * scale), (int) (162 * scale)));
                }
                this.messageLabel.setGravity(Gravity.CENTER);
                break;

            case BUY_CHIPS_ERROR:
                //args[0] contains the error message, if one was given
                showSimpleMessage((args != null) ? (String) args[0] : this.getResources().getString(R.string.get_chip_products_error));

                if (!TabletHelper.isTablet()) {
                    this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (220 * scale), (int) (162 * scale), Gravity.CENTER));
                }
                this.messageLabel.setGravity(Gravity.CENTER);
                break;

            case NEWS:
                // args[0] must be a ZNews, and its title, text and button label fill the popup.
                ZNews znews = ZNews.class.cast(args[0]);
                String title = znews.getTitle();
                String messageText = znews.getText();
                String buttonLabel = znews.getButtonLabel();
                // showButton2 hides messageLabel and puts messageText in popupLabel. The lines
                // below must run after it, because they show messageLabel again and replace
                // popupLabel's text with the title.
                showButton2(messageText, buttonLabel, true);

                this.messageLabel.setVisibility(VISIBLE);
                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (244 * scale), (int) (162 * scale), Gravity.CENTER));
                this.messageLabel.setText(messageText);

                this.popupLabel.setPadding(0, (int) (40 * scale), 0, 0);
                this.popupLabel.setTextSize(20);
                this.popupLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                this.popupLabel.setText(title);

                // "surfaced" here, "clicked_yes" on button2 and "clicked_close" on the close
                // buttons are the three NEWS events. They share the same
                // "dialog_box"/"simple_message" fields.
                ZTracker.getInstance().trackMain(
                        "dialog_box",
                        null,
                        "simple_message",
                        "surfaced",
                        null);

                break;

            case UPGRADE_BONUS:
                // args[0] must be a Double. longValue() drops any fraction, so 1500.75 is shown as
                // 1500.
                Double bonusAmount = Double.class.cast(args[0]);
                showSimpleMessage(context.getString(R.string.GamePopupView_UpgradeBonus, (PokerUtil.formatAmountShort(bonusAmount.longValue()))));

                this.popupLabel.setGravity(Gravity.CENTER);
                break;

            case HOME_SHORTCUT:
            case BUDDY_MISSED:
                // args[0] must be the ready-made message String for both of these types.
                String theMessage = (String) args[0];
                showSimpleMessage(theMessage);
                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (244 * scale), (int) (162 * scale), Gravity.CENTER));
                break;

            // Every current type has a case. A newly added type would land here, keep the previous
            // layout, and still become currentType.
            default:
                break;
        }

        // currentType changes only after the switch, so while the switch runs it still holds the
        // previous type. Button and close callbacks read it when they fire, not when the popup was
        // shown.
        this.currentType = theType;
        // tablet
        if (TabletHelper.isTablet(this.getContext())) {
            // Need to handle differnt layouts cases of the UI
            // messageLabel "INVISIBLE"
            if (this.messageLabel.getVisibility() == INVISIBLE) {
                this.popupLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, popupLabel.getTextSize() * tabletScale);
                // The width is 324 scaled units less 40 raw pixels. At scale 3.0 that is 972 - 40
                // = 932 px. The 40/80 padding values are raw pixels and are not scaled.
                this.popupLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (324 * scale - 40), LayoutParams.WRAP_CONTENT, Gravity.TOP));
                this.popupLabel.setPadding(40, 80, 40, 0);
            }
            // both visiable
            if (this.messageLabel.getVisibility() == VISIBLE && this.popupLabel.getVisibility() == VISIBLE) {
                this.popupLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, popupLabel.getTextSize() * tabletScale);
                FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams((int) (324 * scale - 40), LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                pp.setMargins(0, (int) (20 * scale), 0, 0);
                this.popupLabel.setLayoutParams(pp);
                this.popupLabel.setPadding(40, 0, 40, 0);

                this.messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageLabel.getTextSize() * tabletScale * 0.75f);
                FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams((int) (324 * scale - 40), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                this.messageLabel.setLayoutParams(mp);
                this.messageLabel.setPadding(40, 0, 40, 0);
            }

            // reset "defaultButton"
            if (this.defaultButton.getVisibility() == VISIBLE) {
                this.defaultButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButton.getTextSize() * tabletScale);
                FrameLayout.LayoutParams n = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                n.setMargins(0, 0, 0, (int) (20 * scale));
                this.defaultButton.setLayoutParams(n);
            }
            // reset "button1"
            if (this.button1.getVisibility() == VISIBLE) {
                // button1 and button2 take their size from defaultButton's text size. When
                // defaultButton is visible, that size was already scaled a few lines above in this
                // same call.
                this.button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButton.getTextSize() * tabletScale);
                FrameLayout.LayoutParams b1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
                b1.setMargins(0, 0, 0, (int) (20 * scale));
                this.button1.setLayoutParams(b1);
            }
            // reset "button2"
            if (this.button2.getVisibility() == VISIBLE) {
                this.button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButton.getTextSize() * tabletScale);
                FrameLayout.LayoutParams b2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
                b2.setMargins(0, 0, 0, (int) (20 * scale));
                this.button2.setLayoutParams(b2);
            }

            // reset "closeButtonSmall"
            // right move the button. hard code.
            if (this.closeButtonSmall.getVisibility() == VISIBLE) {
                TabletHelper.reMargin(this.getContext(), this.closeButtonSmall, true);
            }

            if (this.popupLabel.getVisibility() == INVISIBLE) {
                this.messageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageLabel.getTextSize() * tabletScale);
                this.messageLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (324 * scale - 40), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
        }

        // This raises the popup above its sibling views each time it is shown.
        bringToFront();
    }

    public void unbindDrawables() {
    }

    /**************************************************************************************************************************************/
    // Private Methods
    /**************************************************************************************************************************************/

    /**
     * <p>
     * Helper method that gets called from the "show" call.  When we call this we're setting
     * button 2.
     * </p>
     *
     * @param theMessage     is the message to show in our center label.
     * @param theButtonLabel is the label to use (CAN NOT BE NULL)
     */
    private void showButton2(String theMessage, String theButtonLabel) {
        showMainButtons(theMessage, null, theButtonLabel);
    }

    /**
     * <p>
     * Helper method that gets called from the "show" call.  When we call this we're setting
     * button 2.
     * </p>
     *
     * @param theMessage     is the message to show in our center label.
     * @param theButtonLabel is the label to use (CAN NOT BE NULL)
     */
    private void showButton2(String theMessage, String theButtonLabel, boolean isCloseEnable) {
        showMainButtons(theMessage, null, theButtonLabel, isCloseEnable);
    }

    /**
     * <p>
     * This is the main version of the "showMainButtons" method, it will fill out our popup label with
     * whatever text we are given, set the two buttons up, and then set the label/image this is all
     * dependant on our game artwork in the apk.
     * </p>
     *
     * @param theMessage is the message to set in our center label.
     * @param theLabel1  is what to set in the button label if not null
     * @param theLabel2  is what to set in the second button label; the button is hidden if null
     */
    private void showMainButtons(String theMessage, String theLabel1, String theLabel2) {
        showMainButtons(theMessage, theLabel1, theLabel2, false);
    }

    /**
     * <p>
     * This is the main version of the "showMainButtons" method, it will fill out our popup label with
     * whatever text we are given, set the two buttons up, and then set the label/image this is all
     * dependant on our game artwork in the apk.
     * </p>
     *
     * @param theMessage is the message to set in our center label.
     * @param theLabel1  is what to set in the button label if not null
     * @param theLabel2  is what to set in the second button label; the button is hidden if null
     */
    private void showMainButtons(String theMessage, String theLabel1, String theLabel2, boolean isCloseEnable) {

        // With no first button, the label gets a fixed top-centred box, and its text is centred
        // inside it.
        if (theLabel1 == null) {
            this.button1.setVisibility(INVISIBLE);
            this.button1.setEnabled(false);

            // Unlike show(), this uses density alone with no tablet factor. At density 2.0 the
            // label box is 420 x 340 px.
            float scale = this.getContext().getResources().getDisplayMetrics().density;
            this.popupLabel.setLayoutParams(new FrameLayout.LayoutParams((int) (210 * scale), (int) (170 * scale), Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            this.popupLabel.setGravity(Gravity.CENTER);
        } else {
            button1.setText(theLabel1);
            button1.setVisibility(VISIBLE);
            button1.setEnabled(true);
        }

        if (theLabel2 != null) {
            // Button "theLable2" is NOT null.
            button2.setText(theLabel2);
            button2.setVisibility(VISIBLE);
            button2.setEnabled(true);
        } else {
            float scale = this.getContext().getResources().getDisplayMetrics().density;
            // When there is no second button, the label is pushed down 40 density units. Callers
            // that set padding after this call override it.
            popupLabel.setPadding(0, (int) (40 * scale), 0, 0);
            button2.setVisibility(INVISIBLE);
            button2.setEnabled(false);
        }

        this.backgroundImage.setVisibility(VISIBLE);

        this.popupLabel.setText(theMessage);
        this.popupLabel.setVisibility(VISIBLE);

        //Hiding unneeded components on this pop up.
        this.girlImage.setVisibility(INVISIBLE);
        this.messageLabel.setVisibility(INVISIBLE);
        this.defaultButton.setVisibility(INVISIBLE);
        this.defaultButton.setEnabled(false);

        // The close button is both shown and enabled only when isCloseEnable is true.
        this.closeButton.setVisibility(isCloseEnable ? VISIBLE : INVISIBLE);
        this.closeButton.setEnabled(isCloseEnable);
    }

    /**
     * <p>
     * This method gets called internally and just does a quick and simple text message display.  It looks identical to the
     * main version of the "showMainButtons" call, but that call can get pretty complex, whereas here it's straight forward.
     * </p>
     *
     * @param theMessage is the text message to show in the popup.
     */
    private void showSimpleMessage(String theMessage) {
        this.button1.setVisibility(INVISIBLE);
        this.button1.setEnabled(false);
        this.button2.setVisibility(INVISIBLE);
        this.button2.setEnabled(false);
        this.girlImage.setVisibility(INVISIBLE);
        this.popupLabel.setVisibility(INVISIBLE);
        this.defaultButton.setVisibility(INVISIBLE);
        this.defaultButton.setEnabled(false);

        this.backgroundImage.setVisibility(VISIBLE);
        this.messageLabel.setVisibility(VISIBLE);
        this.messageLabel.setText(theMessage);
        this.closeButton.setVisibility(VISIBLE);
    }

    /**
     * <p>
     * This is a helper method that gets called on creation of this class and whenever it must
     * grab any UI elements, add click listeners, and make adjustments to the views.
     * </p>
     */
    private void bindUIElements() {
        // All fields below are looked up once here. Every show variant assumes they are non-null.
        this.gamePopupRoot = (FrameLayout) findViewById(R.id.game_popup);

        this.button1 = (Button) findViewById(R.id.GamePopup_Button1);
        this.button1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                executeButton1Action();
            }
        });

        this.button2 = (Button) findViewById(R.id.GamePopup_Button2);
        this.button2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                executeButton2Action();
            }
        });

        OnClickListener listenerClose = new OnClickListener() {
            public void onClick(View v) {
                // getPopupType() is null before the first show(), and the switch would throw. This
                // one listener serves defaultButton, closeButton and closeButtonSmall, so all
                // three share the NEWS tracking and the fade-out.
                switch (getPopupType()) {
                    case NEWS:
                        ZTracker.getInstance().trackMain(
                                "dialog_box",
                                null,
                                "simple_message",
                                "clicked_close",
                                null);
                        break;

                    default:
                        break;
                }

                closePopupAction();
            }
        };

        this.defaultButton = (Button) findViewById(R.id.GamePopup_DefaultButton);
        this.defaultButton.setOnClickListener(listenerClose);

        this.closeButton = (Button) findViewById(R.id.GamePopup_closeButton);
        this.closeButton.setOnClickListener(listenerClose);

        this.closeButtonSmall = (Button) findViewById(R.id.GamePopup_closeButton_small);
        this.closeButtonSmall.setOnClickListener(listenerClose);

        this.popupLabel = (TextView) findViewById(R.id.GamePopup_PopupLabel);
        this.messageLabel = (TextView) findViewById(R.id.GamePopup_MessageLabel);
        this.girlImage = (ImageView) findViewById(R.id.GamePopup_GirlImage);
        this.backgroundImage = (ImageView) findViewById(R.id.GamePopup_Background);
    }

    /**
     * <p>
     * Should also call this method at or before creation so we're given events to act upon when the user clicks various elements.
     * </p>
     *
     * @param theListener is the object to callback.
     */
    public void setGamePopupViewListener(GamePopupViewListener theListener) {
        // This can be replaced at any time. Button actions and closePopup() tolerate null, but the
        // close fade's end callback does not.
        this.listener = theListener;
    }
}
