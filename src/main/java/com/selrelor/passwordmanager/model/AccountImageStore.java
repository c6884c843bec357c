/*
 * Declares how issuer images are stored, either from a file path or from raw bytes, and how a
 * stored path is looked up by issuer name.
 */
package com.selrelor.passwordmanager.model;

import androidx.annotation.NonNull;

public interface AccountImageStore
{
	boolean saveImagePathForIssuer(@NonNull String imagePath, String issuerName);
	String saveImageBytesForIssuer(@NonNull byte[] imageBytes, String issuerName);
	String getImagePathForIssuer(String issuerName);
}
