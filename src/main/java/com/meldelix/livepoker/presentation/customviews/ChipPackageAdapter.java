/*
 * Binds a list of chip packages to purchase rows. Each row shows a package image, name and price
 * plus a buy button. A tap on that button forwards the package's pid and amount to one registered
 * listener. Rows are recycled, so getView restores visibility on every bind before filling in
 * fields. setContent replaces the adapter's items and, when the new list is non-empty, records a
 * page-view event with ZTracker before refreshing the list.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.payments.ChipPackage;
import com.meldelix.livepoker.util.BitmapHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.ZTracker;

import java.util.ArrayList;
import java.util.List;

public class ChipPackageAdapter extends ArrayAdapter<ChipPackage> {
    private static final String TAG = "ChipPackageAdapter";
    
    /**
     * Read when the button is clicked, not when the row is bound, so a listener set after rows are
     * shown still receives presses; while null, presses are ignored.
     */
    private ChipPackageAdapterListener mListener;
    public void setListener(ChipPackageAdapterListener listener) {
        mListener = listener;
    }
    
    public interface ChipPackageAdapterListener {
        void notifyPackageBuyButtonPressed(String pid, String amount);
    }

    public ChipPackageAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
    
    public ChipPackageAdapter(Context context, int textViewResourceId, ArrayList<ChipPackage> packages) {
        super(context, textViewResourceId, packages);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A new row is inflated only when the list has no recycled row to reuse; it is not
        // attached to parent here.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.buychips_list_item, null);
        }
        
        final ChipPackage pkg = getItem(position);
        ImageView pkgImage = (ImageView)v.findViewById(R.id.buyChipsListItem_image);
        TextView pkgChipCount = (TextView)v.findViewById(R.id.buyChipsListItem_topText);
        TextView pkgCost = (TextView)v.findViewById(R.id.buyChipsListItem_bottomText);
        ImageButton buyButton = (ImageButton)v.findViewById(R.id.buyChipsListItem_buttonBuy);
        
        // Visibility is reset to VISIBLE because a recycled row may have been hidden earlier for a
        // null item or a null image URL.
        if (pkg != null) {
            pkgImage.setVisibility(View.VISIBLE);
            pkgChipCount.setVisibility(View.VISIBLE);
            pkgCost.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            
            if (pkg.getImageUrl() != null) {
                BitmapHelper.setImageFromURL(pkgImage, pkg.getImageUrl());
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so the text and button stay
                // in place.
                pkgImage.setVisibility(View.INVISIBLE);
            }
            pkgChipCount.setText(pkg.getName());
            pkgCost.setText(pkg.getPrice());
            // A fresh listener on each bind captures this position's pkg, so a recycled button
            // never buys the package it showed before.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "Clicked a package.");
                    if (mListener != null) {
                        mListener.notifyPackageBuyButtonPressed(pkg.getPid(), pkg.getAmount());
                    }
                }
            });
        } else {
            pkgImage.setVisibility(View.INVISIBLE);
            pkgChipCount.setVisibility(View.INVISIBLE);
            pkgCost.setVisibility(View.INVISIBLE);
            buyButton.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    public void setContent(List<ChipPackage> list){
        // A null list keeps the current items, but the refresh below still runs.
        if (list != null) {
            clear();
            for (int i = 0; i < list.size(); i++) {
                add(list.get(i));
            } 

            // Only a non-empty package list counts as a page view.
            if (list.size() > 0) {
                ZTracker.getInstance().trackMain("page_views", "1",
                        "get_more_chips", "buy_page", null);
            }              
        }
        notifyDataSetChanged();
    }
}
