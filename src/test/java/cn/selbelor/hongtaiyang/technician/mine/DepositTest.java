/*
 * Drives the mine tab's deposit pages the way a user would, from the menu row to the pay screen
 * and the WeChat result entry, and checks what each screen shows afterwards. payScreen signs in as
 * the unpaid account and walks to the pay screen, and three of the four tests start from it or
 * repeat its first steps. WXPayHttp.APP_ID is shared static state: a test clears it before a pay
 * tap and then waits for it to equal the expected id, which shows that the WeChat request was
 * built.
 */
package cn.selbelor.hongtaiyang.technician.mine;

import android.view.View;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.login.IntoStationActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyDepositActivity;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;
import cn.selbelor.hongtaiyang.technician.wxapi.WXPayEntryActivity;
import cn.selbelor.hongtaiyang.technician.wxpay.WXPayHttp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DepositTest extends MineTestBase {

    private static IntoStationActivity payScreen() {
        signIn("13800138002", PASSWORD);
        MyDepositActivity deposit = open(menu("保证金管理"), MyDepositActivity.class);
        // The deposit state arrives from the server after the page opens, so the price is only
        // read once the state text has changed.
        waitFor(() -> text(deposit, R.id.tv_state).equals("未缴纳"));
        assertEquals("99.00", text(deposit, R.id.tv_price));
        click(deposit, R.id.tv_pay);
        IntoStationActivity pay = next(deposit, IntoStationActivity.class);
        // Both price and protocol text are awaited, because they may load separately and a tap
        // before then meets an unfilled screen.
        waitFor(() -> text(pay, R.id.tv_into_price).equals("99.00元") && text(pay, R.id.tv_protocol).contains("用于保障用户权益"));
        return pay;
    }

    @Test
    public void payTheDepositUnpaid() {
        IntoStationActivity pay = payScreen();
        // The bank-card choice is refused with a toast, and the Alipay choice that follows fails,
        // so no method ends in a payment.
        click(pay, R.id.ll_bc_pay);
        click(pay, R.id.tv_pay);
        waitFor(() -> "暂不支持该支付方式".equals(toast()));
        click(pay, R.id.ll_ali_pay);
        click(pay, R.id.tv_pay);
        waitFor(() -> "支付失败！".equals(toast()));
        assertFalse(pay.isFinishing());
        // Reopening from the menu reloads the deposit from the server: it is still unpaid, and the
        // bottom pay bar stays visible.
        MyDepositActivity again = open(menu("保证金管理"), MyDepositActivity.class);
        waitFor(() -> text(again, R.id.tv_state).equals("未缴纳"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_bottom).getVisibility());
    }

    /** Paying before the price has come goes on to the deposit order, whose amount the server sets. */
    @Test
    public void payBeforeThePriceHasCome() {
        signIn("13800138002", PASSWORD);
        MyDepositActivity deposit = open(menu("保证金管理"), MyDepositActivity.class);
        waitFor(() -> text(deposit, R.id.tv_state).equals("未缴纳"));
        click(deposit, R.id.tv_pay);
        // Opened without the first layout pass, which would hand in the price's answer before the tap.
        IntoStationActivity pay = Robolectric.buildActivity(IntoStationActivity.class, shadowOf(deposit).getNextStartedActivity()).create().start().resume().get();
        // Cleared so that the wait below can only pass if this tap set it again.
        WXPayHttp.APP_ID = null;
        click(pay, R.id.tv_pay);
        waitFor(() -> "wx-stand-in".equals(WXPayHttp.APP_ID));
    }

    @Test
    public void weChatResultClosesThePayScreen() {
        IntoStationActivity pay = payScreen();
        WXPayHttp.APP_ID = null;
        click(pay, R.id.ll_wx_pay);
        click(pay, R.id.tv_pay);
        waitFor(() -> "wx-stand-in".equals(WXPayHttp.APP_ID));
        // WeChat hands its answer to the app's result entry: a cancel leaves the screen, a payment closes it.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertEquals("支付失败！", toast());
        assertFalse(pay.isFinishing());
        entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        // Gives the app time to run the work the OK answer sets off before checking that both
        // screens close.
        pass(10);
        assertTrue(pay.isFinishing() && entry.isFinishing());
    }

    @Test
    public void paidDepositShowsNoPayment() {
        signIn();
        MyDepositActivity deposit = open(menu("保证金管理"), MyDepositActivity.class);
        waitFor(() -> text(deposit, R.id.tv_state).equals("已缴纳"));
        assertEquals("99.00", text(deposit, R.id.tv_price));
        assertEquals(View.GONE, deposit.findViewById(R.id.ll_bottom).getVisibility());
        // A paid deposit is also stored in shared preferences under isDeposit as "1".
        assertEquals("1", SpUtils.getString(deposit, "isDeposit", ""));
    }
}
