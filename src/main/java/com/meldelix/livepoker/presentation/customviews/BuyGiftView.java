/*
 * Shows a gift-shop panel with two category tabs and two table rows of gift cells for a buyer to
 * pick from. loadCategories takes the first two categories of the GiftShop, treating the first as
 * entertainment and selecting it. Each fill shows the dialog through ProgressDialogListener and
 * runs this Runnable on a pool thread. run() builds the cells off the UI thread and posts every
 * view change back through post(). Cell taps arrive through giftSelected, and getSelectedGift
 * reads that selection. setProgressDialoglistener must be called before any fill, because
 * fillGiftList calls the dialog listener unchecked.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.giftshop.GiftShop;
import com.meldelix.livepoker.presentation.customviews.listeners.ProgressDialogListener;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.ThreadPoolHelper;

public class BuyGiftView extends FrameLayout implements Runnable, GiftCellView.GiftListener {
    private static final String TAG = "BuyGiftView";

    private Button drinksButton;
    private Button entertainmentButton;
    private Button closeButton;
    private Button buyButton;
    private TableLayout giftScrollContainer;
    private TableRow giftsTopRow;
    private TableRow giftsBottomRow;
    private ProgressDialogListener dialogListener;
    /**
     * -1 means no category has been loaded yet, and loadCategories uses this to tell the first
     * category from the second.
     */
    private int selectedCategoryId;
    private GiftCellView selectedView;

    private GiftShop giftShop;
    private ZPlayer buyer;
    
    /**
     * Both ids stay 0 until loadCategories runs, and CATEGORY_DRINKS also stays 0 when the shop
     * has only one category.
     */
    private int CATEGORY_ENTERTAINMENT;
    private int CATEGORY_DRINKS;
    
    public BuyGiftView(ZPlayer theBuyer, Context theContext, GiftShop theGiftShop) {
        super(theContext);

        LayoutInflater.from(theContext).inflate(R.layout.buy_gift_view, this, true);
        bindUIElements();
        this.giftShop = theGiftShop;
        buyer = theBuyer;
        selectedCategoryId = -1;
    }
    
    public void loadCategories() {
        if (giftShop.getCategories() != null) {
            int i = 0;
            for (GiftCategory tempCategory : giftShop.getCategories()) {
                // Only the first two categories are used, and any later ones are ignored.
                if (i == 2)
                    break;
                i++;
                // On a second call, selectedCategoryId is no longer -1, so both categories write
                // CATEGORY_DRINKS, which ends up holding the second id.
                if (selectedCategoryId == -1) {
                    CATEGORY_ENTERTAINMENT = tempCategory.getId();
                    selectedCategoryId = tempCategory.getId();
                } else
                    CATEGORY_DRINKS = tempCategory.getId();
            }
            buyButton.setVisibility(INVISIBLE);
            fillGiftList();
        }
    }
    
    private void changeCategory(int newCategoryId) {
        // Reselecting the current tab does nothing. A real change drops the selected cell and
        // hides the buy button until cells are added again.
        if (selectedCategoryId != newCategoryId) {
            selectedCategoryId = newCategoryId;
            selectedView = null;
            buyButton.setVisibility(INVISIBLE);
            fillGiftList();
        }
    }

    private void bindUIElements() {
        buyButton = (Button) findViewById(R.id.BuyGiftView_BuyButton);

        entertainmentButton = (Button) findViewById(R.id.BuyGiftView_EntertainmentButton);
        drinksButton = (Button) findViewById(R.id.BuyGiftView_DrinksButton);
        closeButton = (Button) findViewById(R.id.BuyGiftView_CloseButton);

        giftsTopRow = (TableRow) findViewById(R.id.BuyGiftView_GiftListTopRow);
        giftsBottomRow = (TableRow) findViewById(R.id.BuyGiftView_GiftListBottomRow);
        giftScrollContainer = (TableLayout) findViewById(R.id.BuyGiftView_GiftList);

        entertainmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                drinksButton.setBackgroundResource(R.drawable.tab_drinks);
                entertainmentButton.setBackgroundResource(R.drawable.tab_ent_selected);
                changeCategory(CATEGORY_ENTERTAINMENT);
            }
        });
        drinksButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                entertainmentButton.setBackgroundResource(R.drawable.tab_ent);
                drinksButton.setBackgroundResource(R.drawable.tab_drinks_selected);
                changeCategory(CATEGORY_DRINKS);
            }
        });
    }

    public Button getCloseButton() {
        return closeButton;
    }

    public Button getBuyButton() {
        return buyButton;
    }

    public Gift getSelectedGift() {
        return selectedView != null ? selectedView.getGift() : null;
    }

    public void setProgressDialoglistener(ProgressDialogListener theListener) {
        dialogListener = theListener;
    }

    private void fillGiftList() {
        dialogListener.showDialog();
        ThreadPoolHelper.executeOnThread(this);
    }

    /**
     * It is synchronized so that two overlapping fills do not add cells to the rows at the same
     * time. The clearing task is posted before any add task, so the rows are emptied before the
     * new cells go in.
     */
    public synchronized void run() {
        Log.i(TAG, "filling the gift list");

        post( new Runnable() {
            public void run() {
                giftsTopRow.removeAllViews();
                giftsBottomRow.removeAllViews();
            }
        });
        int i = 0;
        for (final Gift tempGift : giftShop.findCategory(selectedCategoryId).getItems()) {
            // Gifts with a null or empty picture URL are skipped without advancing i, so the rows
            // alternate over shown gifts only: the 1st, 3rd and 5th go to the top row, and the 2nd
            // and 4th to the bottom.
            if (tempGift.getPictureURL() != null && !"".equals(tempGift.getPictureURL().toString())) {
                final GiftCellView giftLayout = new GiftCellView(getContext());
                giftLayout.setGiftListener(this);
                TableRow row;
                if (i % 2 == 0)
                    row = giftsTopRow;
                else
                    row = giftsBottomRow;
                final TableRow row1 = row;

                post( new Runnable() {
                    public void run() {
                        // The buy button becomes visible once at least one cell is added, so an
                        // empty category leaves it hidden.
                        if (buyButton.getVisibility() != VISIBLE) {
                            buyButton.setVisibility(VISIBLE);
                        }
                        giftLayout.setGift(tempGift);
                        // A cell is disabled when the gift is greyed out, when there is no buyer,
                        // or when the points do not exceed the price; 500 points against a price
                        // of 500 disables it.
                        if (tempGift.getGreyOut() || buyer == null || buyer.getTotalPoints() <= tempGift.getPrice())
                            giftLayout.setEnabled(false);
                        row1.addView(giftLayout);
                    }
                });
                i++;
            } else {
                Log.d(TAG,
                        "Gift picture url is empty. Gift: " + tempGift.getName() + " level: " + tempGift.getUnlockLevel().longValue());
            }
        }
        // This runs on the pool thread once everything is queued, so some posted cell additions
        // may still be pending when the dialog is hidden.
        dialogListener.hideDialog();
    }

    /**
     * Clears the close and buy click listeners and drops the dialog listener.
     */
    public void unbindDrawables() {
        if (closeButton != null)
            closeButton.setOnClickListener(null);
        if (buyButton != null)
            buyButton.setOnClickListener(null);
        dialogListener = null;
    }

    public void giftSelected(GiftCellView view) {

        // Only the previous cell's pressed state is cleared, and the new cell keeps the pressed
        // look it got from the tap.
        if (selectedView != null) {
            selectedView.setPressed(false);
        }
        this.selectedView = view;
    }
}
