package com.zalvebex.ads.adapters.MRaid;

/**
 * Declaration of all application permissions required
 * to be included in the Android manifest file
 */
public final class Manifest {
    
  /**
   * Both names are plain strings that must match the permission names declared in the app
   * manifest. Nothing checks this at run time.
   */
  public static final class permission {
    /**
     * The name of the cloud to device messaging permission
     */
    public static final String C2D_MESSAGE        = "com.meldelix.MeldelixPoker.permission.C2D_MESSAGE";
    
    /**
     * The name of the amazon add messaging permission
     */
    public static final String RECEIVE_ADM_MESSAGE        = "com.meldelix.livepoker.permission.RECEIVE_ADM_MESSAGE";
  }
  
}
