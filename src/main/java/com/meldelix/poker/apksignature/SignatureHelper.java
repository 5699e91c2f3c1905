/*
 * Produces two identifiers of the installed package. The first is the Base64 of the first signing
 * certificate, re-encoded by an X.509 certificate factory. The second is a lowercase hex SHA-256
 * over the bytes of each classes*.dex entry in the APK, fed in the zip's entry order. Both methods
 * return an empty string on any exception.
 */
package com.meldelix.poker.apksignature;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SignatureHelper
{
	public String getAPKSignature(Activity currentActivity)
	{
		try
		{
			Signature[] signatures = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Only the first signer is used; with no signatures the method falls through to the
			// empty-string return.
			if (signatures.length > 0)
			{
				byte[] signatureBytes = signatures[0].toByteArray();
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				X509Certificate x509Certificate = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signatureBytes));
				return Base64.encodeToString(x509Certificate.getEncoded(), Base64.DEFAULT);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	public String getExeHash(Activity currentActivity)
	{
		try
		{
			String path = currentActivity.getPackageCodePath();
			MessageDigest md = MessageDigest.getInstance("SHA-256");

			ZipFile zip = new ZipFile(path);
			Enumeration<? extends ZipEntry> entries = zip.entries();

			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				// The pattern matches classes.dex, classes2.dex and so on, and String.matches
				// requires the whole name to match, so an entry such as "lib/classes.dex" is
				// skipped.
				if (entry.getName().matches("classes\\d*\\.dex"))
				{   // Feed the dex entry's bytes into the digest
					InputStream stream = zip.getInputStream(entry);
					byte[] buffer = new byte[1024*8];
					int count;
					while ((count = stream.read(buffer)) != -1)
					{
						md.update(buffer, 0, count);
					}
					stream.close();
				}
			}
			zip.close();

			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for(byte b: digest)
			{
				// Masking with 0xff stops negative bytes from sign-extending, so each byte yields
				// exactly two hex digits; for example, -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}

			return sb.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
