/*
 * Pins down PinValidator's refusal of weak six-digit PINs and the PasswordStrengthUtils levels
 * that length and character kinds produce.
 */
package com.selrelor.andorid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrelor.secureid.util.PinValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StrengthRulesTest {

    @Test
    public void weakPinsAreRefusedAndAMixedPinPasses() {
        // The refused shapes are one repeated digit, ascending and descending runs, a repeated
        // three-digit block, doubled digits and an alternating pair; the last PIN has none of
        // these and passes.
        assertFalse(PinValidator.isPinValid("111111"));
        assertFalse(PinValidator.isPinValid("234567"));
        assertFalse(PinValidator.isPinValid("876543"));
        assertFalse(PinValidator.isPinValid("123123"));
        assertFalse(PinValidator.isPinValid("112233"));
        assertFalse(PinValidator.isPinValid("121212"));
        assertTrue(PinValidator.isPinValid("583920"));
    }

    @Test
    public void passwordStrengthNeedsLengthAndEveryKindOfCharacter() {
        // Six characters with all four kinds stay weak, the same kinds at eight characters give
        // very strong, and eight lower-case letters alone give medium.
        assertEquals(PasswordStrengthUtils.PASSWORD_STRENGTH_WEAK, PasswordStrengthUtils.calculateStrength("Ab1!xy"));
        assertEquals(PasswordStrengthUtils.PASSWORD_STRENGTH_VERY_STRONG, PasswordStrengthUtils.calculateStrength("Abc1!xyz"));
        assertEquals(PasswordStrengthUtils.PASSWORD_STRENGTH_MEDIUM, PasswordStrengthUtils.calculateStrength("abcdefgh"));
        // a second digit or symbol is no lower-case letter
        assertEquals(PasswordStrengthUtils.PASSWORD_STRENGTH_MEDIUM, PasswordStrengthUtils.calculateStrength("ABCDE12!?"));
    }
}
