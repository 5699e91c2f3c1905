/*
 * Checks SignatureHelper against a signer certificate placed on the package info and against a zip
 * file served as the package code path. getAPKSignature must return the certificate's Base64.
 * getExeHash must return the lowercase hex SHA-256 of only the root .dex entries' contents, read
 * in zip order.
 */
package com.meldelix.poker.apksignature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class SignatureHelperTest {

    /** Unity's activity, its package code at a zip file of the test. */
    public static class HostActivity extends UnityPlayerActivity {
        /**
         * Read on each getPackageCodePath call, so setting it after the activity is set up still
         * takes effect.
         */
        static File apk;

        @Override
        public String getPackageCodePath() {
            return apk.getPath();
        }
    }

    @Test
    public void signatureIsTheSignersCertificateAndHashCoversOnlyTheDexFiles() throws Exception {
        Activity activity = Robolectric.setupActivity(HostActivity.class);
        // any real certificate will do as the signer's: the first one the JDK trusts
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        byte[] certificate = ((X509TrustManager) trust.getTrustManagers()[0]).getAcceptedIssuers()[0].getEncoded();
        // Replaces the signatures the package manager reports for this package with that one
        // certificate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(certificate)};

        String signature = new SignatureHelper().getAPKSignature(activity);
        // Line breaks are removed first, so the helper's encoding may wrap its output.
        assertEquals(Base64.getEncoder().encodeToString(certificate), signature.replace("\n", ""));

        HostActivity.apk = File.createTempFile("base", ".apk");
        HostActivity.apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(HostActivity.apk))) {
            // Each entry's content is its own name. assets/classes.dex is a .dex not at the root
            // and resources.arsc is not a .dex, so both must stay out of the hash.
            for (String name : new String[] {"classes.dex", "assets/classes.dex", "resources.arsc", "classes2.dex"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        // The expected digest takes the two root .dex contents in their zip order.
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update("classes.dex".getBytes("UTF-8"));
        sha256.update("classes2.dex".getBytes("UTF-8"));
        StringBuilder expected = new StringBuilder();
        for (byte b : sha256.digest()) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), new SignatureHelper().getExeHash(activity));
    }
}
