/*
 * Checks LoginManager's input validation, DateM's day counting, EncryptM's DES round-trip and MD5,
 * and SharePreferencesM's typed storage. None of these calls reaches the server. Each refusal
 * asserts both the false result and the toast text that ShadowToast last recorded.
 */
package com.telmelio.zanzuba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telmelio.tools.DateM;
import com.telmelio.tools.EncryptM;
import com.telmelio.tools.SharePreferencesM;
import com.telmelio.zanzuba.manager.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private final Context c = RuntimeEnvironment.getApplication();
    private final LoginManager m = new LoginManager();

    /**
     * Only the latest toast is checked, so a refusal that shows no toast of its own would be
     * judged by an earlier one.
     */
    private static void refused(boolean accepted, String toast) {
        assertFalse(accepted);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginNeedsAnElevenDigitPhoneStartingWith1AndAPasswordOf6To16() {
        // A single space counts as no phone at all, not as a malformed one.
        refused(m.checkLoginInput(c, " ", "secret1"), "请输入手机号码");
        // Ten digits, twelve digits, a leading 2 and a letter are each refused as malformed.
        refused(m.checkLoginInput(c, "1380000000", "secret1"), "请输入正确的手机号码");
        refused(m.checkLoginInput(c, "138000000001", "secret1"), "请输入正确的手机号码");
        refused(m.checkLoginInput(c, "23800000000", "secret1"), "请输入正确的手机号码");
        refused(m.checkLoginInput(c, "1380000000a", "secret1"), "请输入正确的手机号码");
        refused(m.checkLoginInput(c, "13800000000", ""), "请输入密码");
        // 5 and 17 characters are refused, while 6 and 16 are accepted below, so both ends of 6 to
        // 16 are inclusive.
        refused(m.checkLoginInput(c, "13800000000", "12345"), "密码长度为6-16位");
        refused(m.checkLoginInput(c, "13800000000", "12345678901234567"), "密码长度为6-16位");
        assertTrue(m.checkLoginInput(c, "13800000000", "123456"));
        assertTrue(m.checkLoginInput(c, "13800000000", "1234567890123456"));
    }

    @Test
    public void registrationNeedsTheCodeAndTheSamePasswordTwice() {
        refused(m.checkRegisteInput(c, "13800000000", "", "secret1", "secret1"), "请输入验证码");
        refused(m.checkRegisteInput(c, "13800000000", "123456", "secret1", "secret2"), "两次输入的密码不一致");
        // A malformed phone is reported before the code is looked at.
        refused(m.checkMobileAndIdentifyingCode(c, "1380000000", "123456"), "请输入正确的手机号码");
        assertTrue(m.checkRegisteInput(c, "13800000000", "123456", "secret1", "secret1"));
    }

    @Test
    public void dayDifferenceCountsWholeDaysAndIsZeroBeforeTheFirstLogin() {
        // An empty start time, as before any login, gives 0 instead of failing to parse.
        assertEquals(0, DateM.getDiffDate("", DateM.getNow()));
        assertEquals(8, DateM.getDiffDate("2016-05-01 08:00:00", "2016-05-09 08:00:00"));
        // One second short of 8 days gives 7, so partial days are dropped.
        assertEquals(7, DateM.getDiffDate("2016-05-01 08:00:00", "2016-05-09 07:59:59"));
        // Crossing the year: 16 days left in December plus 15 in January gives 31.
        assertEquals(31, DateM.getDiffDate("2016-12-15 12:00:00", "2017-01-15 12:00:00"));
    }

    @Test
    public void savedCredentialsComeBackOnlyWithTheSameKey() {
        String saved = EncryptM.desEnc("YOUR_KEY", "13800000000&密码pass1");
        // Uppercase hex in 16-character groups means whole 8-byte DES blocks.
        assertTrue(saved.matches("([0-9A-F]{16})+"));
        assertEquals("13800000000&密码pass1", EncryptM.desDec("YOUR_KEY", saved));
        // Decrypting with another key must not give the text back.
        assertNotEquals("13800000000&密码pass1", EncryptM.desDec("OTHERKEY", saved));
        assertEquals("42f1ad5ffeac4fb17b01f73d24bea405", EncryptM.MD5("YOUR_KEY", "secret1"));   // md5("secret1" + key)
    }

    @Test
    public void preferencesGiveBackTheTypeTheyWereGiven() {
        // An int goes in and comes back as an int, not a string.
        SharePreferencesM.put(c, "zanzhuba", "versionCode", 7);
        assertEquals(7, (int) SharePreferencesM.get(c, "zanzhuba", "versionCode", 0));
        SharePreferencesM.put(c, "zanzhuba", "LASTLOGINTIME", "2016-05-01 08:00:00");
        assertEquals("2016-05-01 08:00:00", SharePreferencesM.get(c, "zanzhuba", "LASTLOGINTIME", ""));
        // A key never written returns the given default.
        assertEquals("", SharePreferencesM.get(c, "zanzhuba", "USERANDPASSWORD", ""));
        SharePreferencesM.put(c, "zanzhuba", "flag", true);
        assertEquals(true, SharePreferencesM.get(c, "zanzhuba", "flag", false));
    }
}
