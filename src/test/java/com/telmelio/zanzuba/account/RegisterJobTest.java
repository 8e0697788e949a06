/*
 * Drives RegisterActivity and the two-step password reset against StubServer, reading each SMS
 * code from the stub. Registration is confirmed by logging in through LoginActivity with the new
 * password. The reset is confirmed by LoginServerManager logins with the old and the new password
 * hash.
 */
package com.telmelio.zanzuba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.telmelio.stub.StubServer;
import com.telmelio.tools.EncryptM;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.login.ForgotPassword2Activity;
import com.telmelio.zanzuba.activity.login.ForgotPasswordActivity;
import com.telmelio.zanzuba.activity.login.LoginActivity;
import com.telmelio.zanzuba.activity.login.RegisterActivity;
import com.telmelio.zanzuba.activity.mainframework.MainActivity;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.model.LoginServerManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: register with an SMS code, reset a password by SMS. */
public class RegisterJobTest extends Jobs {

    @Before
    public void noUser() {
        Accounts.loggedOut();
    }

    @Test
    public void newAccountRegistersWithTheSmsCodeAndThenLogsIn() throws Exception {
        final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The agreement link opens UserCenterCommonActivity, whose WebView must have loaded the
        // service rules page.
        reg.findViewById(R.id.tvm_agreement).performClick();
        Intent rules = shadowOf(reg).getNextStartedActivity();
        UserCenterCommonActivity page = Robolectric.buildActivity(UserCenterCommonActivity.class, rules).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wb_user_center_common);
        assertEquals("http://app.example:8180/ucenter/service_rule.page", shadowOf(web).getLastLoadedUrl());

        Accounts.type(reg, R.id.lm_user_name, "13800000021");
        Button getCode = (Button) reg.findViewById(R.id.btm_get_identifying_code);
        // The click disables the button and starts the 60 s countdown at once, before any reply.
        getCode.performClick();
        assertFalse(getCode.isEnabled());
        assertEquals("60秒后重新获取", getCode.getText().toString());
        // The code is requested off the test thread; the test waits until the stub has recorded
        // one.
        Jobs.waitFor(() -> StubServer.smsCode("13800000021") != null);
        Accounts.type(reg, R.id.lm_identifying_code, StubServer.smsCode("13800000021"));
        Accounts.type(reg, R.id.lm_password, "newpass1");
        Accounts.type(reg, R.id.lm_password_repeat, "newpass1");
        reg.findViewById(R.id.btm_register).performClick();
        // With the box unchecked, the first attempt is refused with this toast.
        assertEquals("请先同意赞助吧用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
        reg.findViewById(R.id.btm_register).performClick();
        Jobs.waitFor(() -> reg.isFinishing());

        // The new password is typed plain; logging in shows the registration stored its hash.
        final LoginActivity login = Accounts.clickLogin("13800000021", "newpass1");
        Jobs.waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCodeRequestStopsTheCountdownWithTheServersReason() throws Exception {
        // An existing account makes the code request fail with the server's reason.
        StubServer.addAccount("13800000022", EncryptM.MD5("YOUR_KEY", "secret22"));
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Accounts.type(reg, R.id.lm_user_name, "13800000022");
        final Button getCode = (Button) reg.findViewById(R.id.btm_get_identifying_code);
        getCode.performClick();
        assertFalse(getCode.isEnabled());

        // waitFor gives up after 15 s, well short of the 60 s countdown, so re-enabling must come
        // from the refusal.
        Jobs.waitFor(() -> getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetBySmsReplacesTheOldPassword() throws Exception {
        StubServer.addAccount("13800000023", EncryptM.MD5("YOUR_KEY", "oldpass1"));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Accounts.type(forgot, R.id.lm_telephone, "13800000023");
        forgot.findViewById(R.id.btm_get_identifying_code).performClick();
        Jobs.waitFor(() -> StubServer.smsCode("13800000023") != null);
        Accounts.type(forgot, R.id.lm_identifying_code, StubServer.smsCode("13800000023"));
        forgot.findViewById(R.id.btm_next_step).performClick();
        // The screen is finishing right after the click, with no idling, and the same click
        // started the next screen.
        assertTrue(forgot.isFinishing());

        Intent next = shadowOf(forgot).getNextStartedActivity();
        final ForgotPassword2Activity reset = Robolectric.buildActivity(ForgotPassword2Activity.class, next).setup().get();
        Accounts.type(reset, R.id.lm_password, "newpass1");
        Accounts.type(reset, R.id.lm_password_repeat, "newpass1");
        reset.findViewById(R.id.btm_submit).performClick();
        Jobs.waitFor(() -> reset.isFinishing());

        Context c = RuntimeEnvironment.getApplication();
        LoginServerManager server = LoginServerManager.CreateLoginServerManeger();
        // The login result holds the token first; it is null for the old password.
        assertNull(server.login(c, "13800000023", EncryptM.MD5("YOUR_KEY", "oldpass1"))[0]);
        assertTrue(server.login(c, "13800000023", EncryptM.MD5("YOUR_KEY", "newpass1"))[0] != null);
    }
}
