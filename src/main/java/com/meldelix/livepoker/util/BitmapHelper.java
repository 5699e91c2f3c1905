/*
 * Loads bitmaps by URL through three tiers: a memory map of soft references, a PNG file cache on
 * external storage capped near 10 MB, and a network download. setImageFromURL downloads on a pool
 * thread and hands the result back through the shared handler, where it fills every ImageView
 * still waiting on that URL. getBitmapFromURL does the same lookup but blocks the caller and
 * returns the bitmap. Both paths store results in the memory and disk caches, and each disk write
 * is followed by eviction of the least recently used files. Initialize should run first so the
 * tracked disk size matches the folder.
 */
package com.meldelix.livepoker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class BitmapHelper {
    private static final String TAG = "BitmapHelper";
    
    /**
     * Soft references let the system reclaim bitmaps under memory pressure, so an entry may hold a
     * cleared or recycled bitmap and must be checked before use.
     */
    private static Map<URL, SoftReference<Bitmap>> cache = new HashMap<URL, SoftReference<Bitmap>>();
    /**
     * URLs with a download in flight, each mapped to the views to fill when it ends; a key's
     * presence means a download has already started.
     */
    private static Map<URL, Collection<ImageView>> waiting =
        new HashMap<URL, Collection<ImageView>>();
    /**
     * Running byte total of the disk cache, set by calculateDiskCacheSize and adjusted on each
     * successful write and delete.
     */
    private static long diskCacheSize = 0;
    private static final long CACHEMAXSIZE = 1024*1024*10; // 10MB
    private static final String SDCACHEFOLDER = "Android/data/com.meldelix.livepoker/.bmpcache";
    private static final String FILEFORMATSTRING = ".png";
    private static final int NO_PLACEHOLDER_RESID = -1;
    
    
    /**
     * Without this call diskCacheSize starts at 0, and eviction ignores files left from earlier
     * runs until new writes push the count over the cap.
     */
    public static void Initialize() {
    	//this will initialize the disk cache size.
    	calculateDiskCacheSize();
    }

    public static void setImageFromURL(ImageView view, URL url) {
        setImageFromURL(view, url, NO_PLACEHOLDER_RESID);
    }
    
    public static void setImageFromURL(ImageView view, URL url, int placeholderID) {
        final ImageView imageView = view;
        if (url == null)
            return;
        // A view asked to show a new URL is dropped from every other pending set, so an older
        // download that finishes late cannot overwrite it.
        for (Collection<ImageView> urlViews : waiting.values())
            urlViews.remove(imageView); // We only need the last request.

        // Check cache first
        boolean isInCache = false;
        Bitmap image = null;
        SoftReference<Bitmap> imageReference = cache.get(url);
        if (imageReference != null) {
            image = imageReference.get();
            // A cleared or recycled bitmap is removed from the map, so the lookup falls through to
            // disk.
            if (image != null && !image.isRecycled()) {
                isInCache = true;
            } else {
                cache.remove(url);
            }
        }

        // Then disk
        if (!isInCache) {

        	if (SDCardEnabled()) {
        		Bitmap diskCacheBmp = getBitmapFromDiskCache(url);
        		// A disk hit is promoted to memory and shown at once, skipping the placeholder and
        		// the download.
        		if (diskCacheBmp != null) {
        			cache.put(url, new SoftReference<Bitmap>(diskCacheBmp));
        			imageView.setImageBitmap(diskCacheBmp);
        			return;
        		}
        	}
            
            // Then download
            Log.i(TAG, "Image not found in cache, downloading : " + url);
            if (placeholderID != NO_PLACEHOLDER_RESID )
                imageView.setImageResource(placeholderID);

            // Check if in waiting
            Collection<ImageView> waitingList = waiting.get(url);
            // Only the first request for a URL starts a download; later ones join the waiting set,
            // which as a HashSet holds each view once.
            boolean newRequest = waitingList == null;
            if (newRequest) {
                waitingList = new HashSet<ImageView>();
                waiting.put(url, waitingList);
            }
            waitingList.add(imageView);

            // Start the download.
            if (newRequest) {
                downloadImageFromURL(url);
            }
        }
        // Set the image.
        else {
            Log.i(TAG, "Retrieved image from cache : " + url);
            imageView.setImageBitmap(image);
        }
    }
    
    
    //SD CACHE...
    
    /**
	 * Returns true if there is an SD card available for caching
	 */
	private static boolean SDCardEnabled() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * The URL's bytes are encoded by Base64Helper with the NO_WRAP flag and the result becomes the
	 * file name, so the same URL always maps to the same file.
	 */
	private static String convertURL(URL url) {
		String filename = new String(Base64Helper.encode(url.toString().getBytes(), Base64.NO_WRAP));
		return filename;
	}
    
	/**
	 * Returns the stored image
	 * @return The Bitmap object, or null if not found or error
	 */
	private static Bitmap getBitmapFromDiskCache(URL url) {
		String filename = convertURL(url);

		Bitmap bmp = null;
		
		File file = new File(Environment.getExternalStorageDirectory()+"/"+SDCACHEFOLDER+"/",filename+FILEFORMATSTRING);
		
		if (file.exists()) {
			// Touching the file on every read makes lastModified act as a last-use time, which
			// removeOldestFromDiskCache uses to choose the file to evict.
			file.setLastModified(System.currentTimeMillis()); //we use this for book keeping
			try {
				bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Exception e) {
				Log.e(TAG, "Error loading file from SD.");
			}
		}
		
		
		return bmp;
	}
	
	/**
	 * Store image in disk cache
	 */
	public static void pushImageToDisk(URL url, Bitmap bmp) {
  		// Writes only when storage is mounted and both arguments are non-null; eviction runs after
  		// the write, so the folder can briefly exceed the cap.
  		if (SDCardEnabled() && url != null && bmp != null) 
  		{
  			saveImageToSD(url, bmp);
  			checkDiskCacheSize(); //will ensure there's enough space when the write happens...
  		}
	}
	
	/**
	 * Returns true if stored successfully, false otherwise
	 */
	private static boolean saveImageToSD(URL url, Bitmap bmp) {
		String filename = convertURL(url);
		
		boolean success = false;
		
		//ensure dir exists
		File dir = new File(Environment.getExternalStorageDirectory()+"/"+SDCACHEFOLDER+"/"); //SD cache folder and filename
		if (!dir.exists()) dir.mkdirs();
		
		
		File file = new File(Environment.getExternalStorageDirectory()+"/"+SDCACHEFOLDER+"/",filename+FILEFORMATSTRING); //SD cache folder and filename 
		// An existing file counts as success and its size is not added again, which keeps
		// diskCacheSize from counting it twice.
		if (file.exists()) {
			success = true;
		}
		else {
			// Any open or write failure is swallowed, leaving success false and diskCacheSize
			// unchanged.
			try {
				FileOutputStream out = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				diskCacheSize += file.length();
				success = true;
				Log.v(TAG, "Wrote image to SD card cache: "+url);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}		
		
		return success;
	}
	
	private static void checkDiskCacheSize() {
		// Each call removes at most one file, so the loop repeats until the total fits or a call
		// removes none.
		while(diskCacheSize > CACHEMAXSIZE) {
			if (!removeOldestFromDiskCache()) {
				break;
			}
		}
	}
	
	/**
	 * Returns true if a file was removed.
	 */
	private static synchronized boolean removeOldestFromDiskCache() {
		boolean removed = false;
		// Example: with the cap at 10,485,760 bytes and a total of 10,600,000 after a write,
		// deleting a 200,000-byte oldest file leaves 10,400,000, and the caller's loop stops.
		if (diskCacheSize > CACHEMAXSIZE) {
			File dir = new File(Environment.getExternalStorageDirectory()+"/"+SDCACHEFOLDER+"/");
			long oldestTime = Long.MAX_VALUE;
			File oldestFile = null;
			
			// Looks for the smallest lastModified among writable files; because the test uses
			// "<=", a tie goes to the file listed last.
			for(File file: dir.listFiles()) {
				long lm = file.lastModified();
				if (lm <= oldestTime && file.canWrite()) {
					oldestTime = lm;
					oldestFile = new File(file.getPath());
				}
			}
			
			if (oldestFile != null) {
				long size = oldestFile.length();
				// If deletion fails, the file's time is refreshed so the next scan picks a
				// different file, and returning false ends the current eviction loop.
				if (oldestFile.delete()) {
					diskCacheSize -= size;
					removed = true;
				}
				else oldestFile.setLastModified(System.currentTimeMillis());
			}
		}
		return removed;
	}
	
	private static void calculateDiskCacheSize() {
		if (SDCardEnabled()) {
			// Recounts from zero over every file in the folder, replacing any running total.
			diskCacheSize = 0;
			File dir = new File(Environment.getExternalStorageDirectory()+"/"+SDCACHEFOLDER+"/");
			File[] files = dir.listFiles();
			if (files == null) return; // cache folder not created yet
			for(File file: files) {
				diskCacheSize += file.length();
			}
		}
	}
	
	//DISK CACHE END
    

    private static void downloadImageFromURL(final URL url) {
        // Decoding runs on a pool thread, and results or failures are posted back through the
        // shared handler, so the maps and views are touched only from that handler's thread.
        ThreadPoolHelper.executeOnThread(new Runnable() {
            public void run() {
                try {
                    // Download
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // These options let the platform drop the decoded pixel memory and decode it
                    // again from the input when it is needed.
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    
                    final Bitmap image = BitmapFactory.decodeStream(is,null,opts);
                    is.close();
                    // Load in UI thread
                    HandlerHelper.getHandlerInstance().post(new Runnable() {
                        public void run() {
                            onImageDownloaded(url, image);
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Load in UI thread
                    HandlerHelper.getHandlerInstance().post(new Runnable() {
                        public void run() {
                            onImageDownloadFailed(url, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * The bitmap is null if decoding failed; it is still put in memory, while pushImageToDisk
     * skips it. The waiting set exists here because only the call that created it started this
     * download.
     */
    private static void onImageDownloaded(URL url, Bitmap image) {
        // Update cache and UI
        cache.put(url, new SoftReference<Bitmap>(image));
        pushImageToDisk(url, image);
        Collection<ImageView> waitingList = waiting.get(url);
        for (ImageView view : waitingList) {
            view.setImageBitmap(image);
        }
        waiting.remove(url);
    }

    /**
     * Failure just drops the pending views, leaving any placeholder in place; a later request for
     * the URL starts a new download.
     */
    private static void onImageDownloadFailed(URL url, Exception e) {
        waiting.remove(url);
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Unlike clearCache, this recycles every live bitmap first, so views still showing one must
     * not draw it again.
     */
    public static void deleteCache() {

        Iterator<Map.Entry<URL, SoftReference<Bitmap>>> iter = cache.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<URL, SoftReference<Bitmap>> e = iter.next();
            SoftReference<Bitmap> bitmapObject = e.getValue();
            Bitmap bit = bitmapObject.get();
            if (bit != null && !bit.isRecycled()) {
                bit.recycle();
            }
        }

        // clear cache
        clearCache();

    }

    public static Bitmap getBitmapFromURL(URL pictureURL){
    	return getBitmapFromURL(pictureURL,0,0);
    }
    
    /**
     * Runs entirely on the caller's thread, network included. Scaling applies only to downloaded
     * images and only when both sizes are non-zero; memory and disk hits come back at their stored
     * size, and the scaled result is what gets cached.
     */
    public static Bitmap getBitmapFromURL(URL pictureURL, int scaleWidth, int scaleHeight) {

    	if (pictureURL != null) {
	        if (cache.get(pictureURL) != null
	                && cache.get(pictureURL).get() != null) {
	            return cache.get(pictureURL).get();
	        } else {
	        	
	        	Bitmap diskCacheBmp = getBitmapFromDiskCache(pictureURL);
        		if (diskCacheBmp != null) {
        			Log.v(TAG, "Found in SD card cache:"+pictureURL);
        			cache.put(pictureURL, new SoftReference<Bitmap>(diskCacheBmp));
        			return diskCacheBmp;
        		}
	        	
	        	Bitmap bitmap = null;

	            try {

	                URLConnection conn = pictureURL.openConnection();
	                conn.connect();
	                InputStream is = conn.getInputStream();
	                
	                BitmapFactory.Options opts = new BitmapFactory.Options();
	                opts.inPurgeable = true;
	                opts.inInputShareable = true;
	                
	                bitmap = BitmapFactory.decodeStream(is,null,opts);
	                is.close();
	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
                // After a failed download bitmap is null; scaleAndCropImage returns null for it,
                // and that null is cached in memory but not written to disk.
                if (scaleWidth != 0 && scaleHeight != 0) {
                    bitmap = scaleAndCropImage(bitmap, scaleWidth, scaleHeight);
                }

	            cache.put(pictureURL, new SoftReference<Bitmap>(bitmap));
	            pushImageToDisk(pictureURL, bitmap);
	            return bitmap;
	            
	
	        }
    	}
    	else return null;

    }

    
    /**
     * Scales while keeping the aspect ratio until the image covers the target in both dimensions,
     * then crops the centre. Example: 200x100 to 50x50 first shrinks to 50x25; the height is then
     * too small, so it grows to 100x50, and the crop starts at x 25, y 0.
     */
    private static Bitmap scaleAndCropImage(Bitmap src,  int scaleWidth, int scaleHeight) {
    	if (src == null) return null;

    	float w = src.getWidth();
    	float h = src.getHeight();
    	float destW = w;
    	float destH = h;
    	float aspect = destW / destH;
    	
    	
    	//scale just large enough to fill requested dest
    	if (w > scaleWidth && h > scaleHeight) {
    		float hr = h/scaleHeight;
    		float wr = w/scaleWidth;
    		
    		if (hr > wr) {
    			destH = scaleHeight;
    			destW = aspect * destH;
    		}
    		else {
    			destW = scaleWidth;
    			destH = destW / aspect;
    		}
    			
    	}
    	
    	//if either dimension is still too small, enlarge image
    	if (destW < scaleWidth) {
    		destW = scaleWidth;
			destH = destW / aspect;
    	}
    	
    	if (destH < scaleHeight ) {
    		destH = scaleHeight;
			destW = aspect * destH;
    	}
		
    	//finally crop to scaleWidth x scaleHeight, centered
    	float leftPadding = destW - scaleWidth;
    	float topPadding = destH - scaleHeight;
    	
    	Bitmap dest = Bitmap.createScaledBitmap(src, (int)destW, (int)destH, true);
    	dest = Bitmap.createBitmap(dest, (int)(leftPadding/2), (int)(topPadding/2), scaleWidth, scaleHeight);

    	
    	return dest;
    }
    
}
