/*
 * Maps a numeric password score to a label and display colour. A score of 0 is "Weak" in red and 1
 * is "Medium" in orange. Any other value, including negatives such as -1, is "Strong" in green.
 */
package com.selrelor.passwordmanager.credentialedit;

import com.selrelor.passwordmanager.R;
import android.graphics.Color;

import com.selrelor.passwordmanager.util.ResourceProvider;

public final class PasswordStrength {
    private int color;
    private String passwordStrengthText;

    private PasswordStrength(String str, int color) {
        this.passwordStrengthText = str;
        this.color = color;
    }

    public final String getPasswordStrengthText() {
        return this.passwordStrengthText;
    }

    public final int getColor() {
        return this.color;
    }

    public static PasswordStrength getPassWordStrengthIndicator(int i) {
        ResourceProvider instance = ResourceProvider.getInstance();
        if (i != 0) {
            if (i != 1) {
                if (i == 2 || i == 3) {
                    return new PasswordStrength("Strong", instance.getColor(R.color.password_green));
                }
                return new PasswordStrength("Strong", instance.getColor(R.color.password_green));
            }
            return new PasswordStrength("Medium", instance.getColor(R.color.password_orange));
        }
        return new PasswordStrength("Weak", Color.RED);
    }
}
