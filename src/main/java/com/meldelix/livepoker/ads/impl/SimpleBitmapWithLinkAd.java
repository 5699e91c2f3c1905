/*
 * An ad made of a header, a footer, an image loaded from a URL and a link. createContentView
 * returns an ImageView that BitmapHelper fills from the content URL. The click listener opens the
 * target URL through ACTION_VIEW in whatever activity handles it. All fields are final and set
 * once in the constructor.
 */
package com.meldelix.livepoker.ads.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.meldelix.livepoker.ads.Ad;
import com.meldelix.livepoker.util.BitmapHelper;

import java.net.URL;

public class SimpleBitmapWithLinkAd implements Ad {

    // ******************************************************************************
    // Data members
    
    private final CharSequence headerText;
    private final CharSequence footerText;
    private final URL content;
    private final URL target;
    
    // ******************************************************************************
    // Lifetime
    
    public SimpleBitmapWithLinkAd(CharSequence headerText, CharSequence footerText, URL adContent, URL target) {
        this.headerText = headerText;
        this.footerText = footerText;
        this.content = adContent;
        this.target = target;
    }
    
    // ******************************************************************************
    // Ad interface
    
    @Override
    public CharSequence getHeaderText() {
        return this.headerText;
    }
    
    @Override
    public CharSequence getFooterText() {
        return this.footerText;
    }
    
    public URL getContent() {
        return this.content;
    }
    
    public URL getTarget() {
        return this.target;
    }
    
    @Override
    public View createContentView(Context context) {
        // Each call builds a new ImageView and leaves loading the image to BitmapHelper.
        ImageView imageView = new ImageView(context);
        BitmapHelper.setImageFromURL(imageView, this.getContent());
        return imageView;
    }
    
    @Override
    public View.OnClickListener getContentClickListener() {
        // Each call returns a new listener. The target is read only on click, so a null target
        // fails at click time, not here.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URL is turned into a string and parsed because Intent data takes a Uri.
                intent.setData(Uri.parse(SimpleBitmapWithLinkAd.this.getTarget().toExternalForm()));
                v.getContext().startActivity(intent);
            }
        };
    }
}
