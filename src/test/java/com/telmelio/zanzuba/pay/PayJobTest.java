/*
 * Drives the app's pay flows end to end under Robolectric. Before each test a fresh account is
 * registered with StubServer and logged in. The tests then reach the pay screens the way the app
 * does: through a page's JavaScript bridge, through the amount screen, or through a
 * ChoosePayWayActivity built directly. They check the intents, toasts and callback URLs that
 * result. The private helpers at the bottom act as the user would: typing key by key, tapping
 * submit and waiting for the closing toast, or replaying WeChat's return into the app.
 */
package com.telmelio.zanzuba.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.telmelio.controls.MessageItemM;
import com.telmelio.stub.StubServer;
import com.telmelio.tools.EncryptM;
import com.telmelio.zanzuba.Jobs;
import com.telmelio.zanzuba.R;
import com.telmelio.zanzuba.activity.club.group.GroupInfoActivity;
import com.telmelio.zanzuba.activity.pay.ChoosePayWayActivity;
import com.telmelio.zanzuba.activity.pay.InputMoneyActivity;
import com.telmelio.zanzuba.activity.usercenter.UserCenterCommonActivity;
import com.telmelio.zanzuba.cache.BaseCache;
import com.telmelio.zanzuba.javascript.JavaScriptInterface;
import com.telmelio.zanzuba.manager.LoginManager;
import com.telmelio.zanzuba.model.LoginServerManager;
import com.telmelio.zanzuba.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

public class PayJobTest extends Jobs {

    /**
     * Counts logins across the run so that each test gets a different phone number; it is static
     * because JUnit makes a new instance for every test.
     */
    private static int accounts;

    @Before
    public void logIn() {
        // The pre-increment makes the first phone "1391000" + 1001 = "13910001001". The same hash
        // is used both to register the account and to log in, so the stored and sent credentials
        // match.
        String phone = "1391000" + (1000 + ++accounts), hash = EncryptM.MD5("YOUR_KEY", "secret1");
        StubServer.addAccount(phone, hash);
        // Asserting here makes a failed login fail in setup instead of surfacing later as an
        // unrelated failure.
        assertTrue(new LoginManager().dealLoginData(LoginServerManager.CreateLoginServerManeger()
                .login(RuntimeEnvironment.getApplication(), phone, hash)));
    }

    /** Job 1: the club page's bridge opens 交团费; the typed amount goes on to the pay screen with the club-fee product. */
    @Test
    public void clubPageOpensClubFeeAndHandsTheAmountOn() {
        // Robolectric's CookieManager cannot take the null that synCookies copies back when no cookie is set
        CookieManager.getInstance().setCookie("http://app.example:8180/", "s=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        // The id "g7" set here is passed to payGroupFee and expected back as the pay intent's
        // groupId.
        Intent club = new Intent().putExtra("groupId", "g7").putExtra("groupName", "棋社");
        GroupInfoActivity page = Robolectric.buildActivity(GroupInfoActivity.class, club).setup().get();
        // Calls the bridge method as page script would; the intent it starts is then used to build
        // InputMoneyActivity, so the extras travel as they do in the app.
        bridge(page, R.id.wb_group_info).payGroupFee("g7");
        InputMoneyActivity input = Robolectric.buildActivity(InputMoneyActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        type(input, "12.5");
        // The label formats two decimals ("12.5" shows as "¥12.50"), while payMoney below keeps
        // the raw typed "12.5".
        assertEquals("¥12.50", ((TextView) input.findViewById(R.id.tv_money)).getText().toString());
        ((EditText) input.findViewById(R.id.et_remark)).setText("春季团费");
        input.findViewById(R.id.btm_submit).performClick();

        Intent pay = shadowOf(input).getNextStartedActivity();
        assertEquals(ChoosePayWayActivity.class.getName(), pay.getComponent().getClassName());
        // Joined into one string so that a single failure message shows every extra at once.
        assertEquals("交团费 12.5 春季团费 g7 1", pay.getStringExtra("payDetail") + " " + pay.getStringExtra("payMoney") + " "
                + pay.getStringExtra("payRemark") + " " + pay.getStringExtra("groupId") + " " + pay.getIntExtra("productId", -1));
        // The amount screen finishes after handing on, so going back does not return to it.
        assertTrue(input.isFinishing());
    }

    /** MoneyInputFilter on et_money: digits, one point, two decimals, at most 100000, a leading "." or "0" becomes "0."; empty or zero is refused. */
    @Test
    public void amountFieldFollowsTheMoneyRules() {
        InputMoneyActivity input = Robolectric.buildActivity(InputMoneyActivity.class, new Intent()).setup().get();
        EditText money = input.findViewById(R.id.et_money);
        TextView shown = input.findViewById(R.id.tv_money);
        // Each row is {keys, field text, label}. In "1a2.3.45", 'a', the second '.' and a third
        // decimal '5' are dropped, leaving "12.34". "05" becomes "0." and then "0.5". The seventh
        // digit of "1000001" would pass 100000. The final '1' of "100000.01" would too.
        String[][] cases = {{".", "0.", "¥0.00"}, {"05", "0.5", "¥0.50"}, {"1a2.3.45", "12.34", "¥12.34"},
                {"1000001", "100000", "¥100000.00"}, {"100000.01", "100000.0", "¥100000.00"}};
        for (String[] c : cases) {
            // Clearing through the Editable resets the field without going through the keyboard
            // path.
            money.getText().clear();
            type(input, c[0]);
            assertEquals(c[0], c[1], money.getText().toString());
            assertEquals(c[2], shown.getText().toString());
        }
        // typed where the cursor or selection is: {text, selection start, end, key, result}
        String[][] edits = {{"10000.5", "0", "0", "9", "10000.5"}, {"12", "1", "2", "3", "13"}, {"12.34", "4", "4", "5", "12.34"}};
        for (String[] e : edits) {
            money.getText().clear();
            type(input, e[0]);
            // The selection is set only after typing, because typing leaves the cursor at the end.
            money.setSelection(Integer.parseInt(e[1]), Integer.parseInt(e[2]));
            type(input, e[3]);
            assertEquals(e[0] + " " + e[3], e[4], money.getText().toString());
        }
        // setText hands the filter the whole "1.2.3" as one source, and the filter refuses it as a
        // whole instead of keeping a valid prefix.
        money.setText("1.2.3");   // pasted
        assertEquals("", money.getText().toString());
        money.getText().clear();
        // An empty field still shows the zero label.
        assertEquals("¥0.00", shown.getText().toString());
        assertFalse(input.findViewById(R.id.btm_submit).isEnabled());
        // Zero passes the field but is refused on click, with a toast and no next screen.
        type(input, "0");
        input.findViewById(R.id.btm_submit).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    /** Job 2: a page's recharge opens the pay screen for the user's own account; once paid the page's callback runs. */
    @Test
    public void pageRechargePaysTheOwnAccountAndCallsThePageBack() throws Exception {
        String url = "http://portal.example:8180/ucenter/wallet.page";
        UserCenterCommonActivity page = Robolectric.buildActivity(UserCenterCommonActivity.class,
                new Intent().putExtra("PARAM_LOAD_USER_CENTER_URL", url)).setup().get();
        // Recharging the user's own wallet; the page URL is passed back to the bridge as the
        // recharge's first argument.
        bridge(page, R.id.wb_user_center_common).recharge(url, "充值", "20", "钱包");
        // The pay screen is requested asynchronously, so wait until the request is queued.
        Jobs.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowOf(page).getNextStartedActivityForResult();
        // Robolectric also records a for-result start in the plain started list, so this removes
        // that same intent.
        shadowOf(page).getNextStartedActivity();
        // Recharge pays the user's own account: groupId is BaseCache.USER_ID and productId is 2.
        assertEquals(BaseCache.USER_ID + " 2", forResult.intent.getStringExtra("groupId") + " "
                + forResult.intent.getIntExtra("productId", -1));

        ChoosePayWayActivity pay = Robolectric.buildActivity(ChoosePayWayActivity.class, forResult.intent).setup().get();
        pay.findViewById(R.id.mim_alipay).performClick();
        // Set after choosing Alipay and before submitting, so the next PayTask call returns it.
        PayTask.setNextPayResult(9000);
        assertEquals("支付成功!", submit(pay));
        assertTrue(pay.isFinishing());
        assertEquals(2006, shadowOf(pay).getResultCode());

        // Robolectric does not route results between separately built activities, so the 2006
        // result is fed to the page by hand, with null data.
        shadowOf(page).receiveResult(forResult.intent, 2006, null);
        WebView web = page.findViewById(R.id.wb_user_center_common);
        // With null result data, the page callback receives the text 'null'.
        assertEquals("javascript:zui.plus.rechargeCallBack('null')", shadowOf(web).getLastLoadedUrl());
    }

    /** A page's links: the app's own pages open in the page's view, another site goes to the system's browser. */
    @Test
    public void pageLinksToOtherSitesGoToTheBrowser() {
        UserCenterCommonActivity page = Robolectric.buildActivity(UserCenterCommonActivity.class,
                new Intent().putExtra("PARAM_LOAD_USER_CENTER_URL", "http://portal.example:8180/ucenter/wallet.page")).setup().get();
        WebView web = page.findViewById(R.id.wb_user_center_common);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = "http://app.example:8180/act/view/2.page", other = "http://www.example.com/news.html";
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertTrue(client.shouldOverrideUrlLoading(web, other));
        // Both links are handled (true above). Only the own link is loaded into the view, and the
        // other leaves as an ACTION_VIEW intent.
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + other, browser.getAction() + " " + browser.getDataString());
    }

    /** Activity images: a picture that cannot be read fails on the client; the page still gets the ids that went up. */
    @Test
    public void aFailedImageUploadStillCallsThePageBack() throws Exception {
        String url = "http://portal.example:8180/ucenter/act_edit.page";
        UserCenterCommonActivity page = Robolectric.buildActivity(UserCenterCommonActivity.class,
                new Intent().putExtra("PARAM_LOAD_USER_CENTER_URL", url)).setup().get();
        bridge(page, R.id.wb_user_center_common).uploadActivityImages(url);
        // Lets the bridge start the picker for result before it is read.
        Jobs.idle();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        File picture = new File(page.getCacheDir(), "a.png");
        // An existing file; the second path is never created, so only this one can go up.
        assertTrue(picture.createNewFile());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(picture.getPath()));
        items.add(new ImageItem(new File(page.getCacheDir(), "removed.png").getPath()));
        // Returns the picker's own result code and extra key, as the picker would.
        shadowOf(page).receiveResult(pick.intent, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        WebView web = page.findViewById(R.id.wb_user_center_common);
        Jobs.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:zui.plus.uploadActivityImagesCallBack('"));
        // The argument is a single word-character token: the id from the one upload that went
        // through.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*\\('\\w+'\\)"));
        assertEquals("成功上传1张,失败1张", ShadowToast.getTextOfLatestToast());
    }

    /** Job 3 by WeChat: the server's order goes to WeChat, which answers not paid; the order decides: unpaid fails, paid succeeds. */
    @Test
    public void weChatPayIsDecidedByTheServerOrder() throws Exception {
        ChoosePayWayActivity pay = payScreen();
        // WeChat is ticked on opening; tapping Alipay moves the tick. tick reads the resource
        // behind each row's image.
        assertEquals(R.drawable.icon_choose_pay_way_selected, tick(pay, R.id.mim_wechat));
        pay.findViewById(R.id.mim_alipay).performClick();
        assertEquals(R.drawable.icon_choose_pay_way, tick(pay, R.id.mim_wechat));
        assertEquals(R.drawable.icon_choose_pay_way_selected, tick(pay, R.id.mim_alipay));
        pay.findViewById(R.id.mim_wechat).performClick();

        // The order has not been marked paid, so the result is failure and the screen stays open
        // for another try.
        assertEquals("支付失败!", weChat(pay, false));
        assertFalse(pay.isFinishing());
        WXAPIFactory.setNextPayResult(0);
        // This time weChat marks the new order paid before the entry activity checks it, so the
        // payment succeeds with result 2006.
        assertEquals("支付成功!", weChat(pay, true));
        assertEquals(2006, shadowOf(pay).getResultCode());
    }

    /** Job 3 by Alipay: the order string is the server's (decrypted twice); not paid or a network error keeps the screen (paid: the recharge test). */
    @Test
    public void alipayIsDecidedByItsResultStatus() throws Exception {
        ChoosePayWayActivity pay = payScreen();
        pay.findViewById(R.id.mim_alipay).performClick();
        // No result is queued before this submit, and it fails.
        assertEquals("支付失败!", submit(pay));
        assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + StubServer.lastOrderId() + "\""));
        // The decrypted order info carries the server's order id and the amount 8.8 written as
        // "8.80".
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"8.80\""));
        PayTask.setNextPayResult(6002);
        assertEquals("网络不给力,请稍后重试!", submit(pay));
        // Both failure kinds leave the screen open.
        assertFalse(pay.isFinishing());
    }

    private static ChoosePayWayActivity payScreen() {
        // The same extras InputMoneyActivity hands on, for a club fee of 8.8.
        Intent in = new Intent().putExtra("payDetail", "交团费").putExtra("payMoney", "8.8").putExtra("payRemark", "")
                .putExtra("groupId", "g7").putExtra("productId", 1);
        return Robolectric.buildActivity(ChoosePayWayActivity.class, in).setup().get();
    }

    /** Taps submit and returns the toast that ends the payment. */
    private static String submit(ChoosePayWayActivity pay) throws Exception {
        // Reset so that only a toast from this tap ends the wait.
        ShadowToast.reset();
        pay.findViewById(R.id.btm_submit).performClick();
        // The payment completes asynchronously, so wait for its toast.
        Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps submit, pays the new order if asked, then opens the entry activity WeChat's stand-in started, as Android would. */
    private static String weChat(ChoosePayWayActivity pay, boolean orderPaid) throws Exception {
        ShadowToast.reset();
        pay.findViewById(R.id.btm_submit).performClick();
        // markPaid has to happen after the order exists and before the entry activity reads it, so
        // wait for the WeChat launch first.
        Jobs.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        if (orderPaid) {
            assertTrue(StubServer.markPaid(StubServer.lastOrderId()));
        }
        Intent wx = shadowOf(pay).getNextStartedActivity();
        // The prepay id is "wx" followed by the server's order id, which ties WeChat's request to
        // that order.
        assertTrue(wx.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx" + StubServer.lastOrderId()));
        // Built with the exact intent WeChat was started with; it handles the result and finishes
        // at once.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        assertTrue(entry.isFinishing());
        Jobs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static JavaScriptInterface bridge(Activity page, int webViewId) {
        // The bridge registered on the page's WebView under the script name "mContext".
        return (JavaScriptInterface) shadowOf((WebView) page.findViewById(webViewId)).getJavascriptInterface("mContext");
    }

    private static int tick(Activity pay, int rowId) {
        // Index 2 of the MessageItemM row is its tick image; the assertion compares the resource
        // the drawable was made from.
        ImageView expand = (ImageView) ((MessageItemM) pay.findViewById(rowId)).getChildAt(2);
        return shadowOf(expand.getDrawable()).getCreatedFromResId();
    }

    /** Types key by key as a keyboard does (composing text, a Spanned), so MoneyInputFilter sees each key against the text there. */
    private static void type(InputMoneyActivity input, String keys) {
        EditText money = input.findViewById(R.id.et_money);
        // Each key is set as composing text and then finished, so the filter sees one character
        // against the current text and selection, as with a real keyboard.
        InputConnection keyboard = money.onCreateInputConnection(new EditorInfo());
        for (char c : keys.toCharArray()) {
            keyboard.setComposingText(String.valueOf(c), 1);
            keyboard.finishComposingText();
        }
    }
}
