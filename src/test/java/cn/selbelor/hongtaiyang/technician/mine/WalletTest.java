/*
 * Checks the wallet's withdrawal flow for Alipay and WeChat, from the balance on the purse page
 * through the amount field's limits to the new record and balance. The purse page stays open and
 * is read again once the withdrawal screen closes.
 */
package cn.selbelor.hongtaiyang.technician.mine;

import org.junit.Test;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.mine.CommissionWithdrawActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyPurseActivity;

import static org.junit.Assert.*;

public class WalletTest extends MineTestBase {

    @Test
    public void withdrawToAlipay() {
        signIn();
        MyPurseActivity purse = open(menu("我的钱包"), MyPurseActivity.class);
        waitShown(purse, "订单完成结算");
        assertEquals("1280.50", text(purse, R.id.tv_my_commission));
        click(purse, R.id.ll_commission_withdraw);
        CommissionWithdrawActivity w = next(purse, CommissionWithdrawActivity.class);
        waitFor(() -> text(w, R.id.tv_shouxufei).contains("收取5%手续费"));
        assertEquals("可提现余额：1280.50", text(w, R.id.tv_can_withdraw));
        // Amounts above the balance are cut to the whole balance, and digits beyond two decimals
        // are dropped: 100.505 becomes 100.50.
        type(w, R.id.et_money, "5000");
        assertEquals("1280.50", text(w, R.id.et_money));
        type(w, R.id.et_money, "50000.123");
        assertEquals("1280.50", text(w, R.id.et_money));
        type(w, R.id.et_money, "100.505");
        assertEquals("100.50", text(w, R.id.et_money));
        // The withdrawal is refused with a toast until an Alipay account is given.
        click(w, R.id.tv_withdraw);
        assertEquals("请输入支付宝账号", toast());
        type(w, R.id.et_zfb_username, "li@example.com");
        type(w, R.id.et_zfb_name, "李明");
        click(w, R.id.tv_withdraw);
        waitFor(w::isFinishing);
        assertEquals("提现申请已提交", toast());
        // The balance drops by the amount asked: 1280.50 - 100.50 = 1180.00.
        waitFor(() -> text(purse, R.id.tv_my_commission).equals("1180.00"));
        waitShown(purse, "提现|-100.50|");
        // The record shows a 5% fee: 5% of 100.50 is 5.025, shown as 5.03.
        assertTrue(shown(purse).contains("审核中|提现至支付宝li@example.com（李明），手续费5.03元"));
    }

    @Test
    public void weChatWithdrawalAndAnEmptyBalance() {
        signIn();
        MyPurseActivity purse = open(menu("我的钱包"), MyPurseActivity.class);
        waitShown(purse, "1280.50");
        click(purse, R.id.ll_commission_withdraw);
        CommissionWithdrawActivity w = next(purse, CommissionWithdrawActivity.class);
        click(w, R.id.lay_weixin);
        type(w, R.id.et_money, "1280.50");
        click(w, R.id.tv_withdraw);
        // WeChat withdrawals need authorization first; the tap below fills in a WeChat nickname.
        assertEquals("请先获取微信授权", toast());
        click(w, R.id.tv_get_permission);
        waitFor(() -> text(w, R.id.iv_vx_nickname).startsWith("微信用户"));
        click(w, R.id.tv_withdraw);
        waitFor(w::isFinishing);
        waitShown(purse, "提现至微信weixin_");
        // Withdrawing the whole 1280.50 leaves a zero balance.
        waitFor(() -> text(purse, R.id.tv_my_commission).equals("0.00"));
        // With nothing left, any amount typed turns into "0" once, and the button stays off.
        click(purse, R.id.ll_commission_withdraw);
        CommissionWithdrawActivity empty = next(purse, CommissionWithdrawActivity.class);
        type(empty, R.id.et_money, "5");
        // With a zero balance, both a digit and a lone point turn into "0", and the withdraw
        // button stays disabled.
        assertEquals("0", text(empty, R.id.et_money));
        type(empty, R.id.et_money, ".");
        assertEquals("0", text(empty, R.id.et_money));
        assertFalse(empty.findViewById(R.id.tv_withdraw).isEnabled());
        click(empty, R.id.tv_withdraw);
        // A tap on the disabled button still gives the zero-amount toast.
        assertEquals("提现金额不能为0", toast());
    }
}
