/*
 * Covers a technician's shop links from the mine tab and the profile: finding a shop and signing
 * its agreement, unbinding from the current shop, and reading the shop details and licences. The
 * first two tests go from one state to the other and check it by reopening the menu row, which
 * opens a different screen depending on whether a shop is bound. draw feeds a stroke into the
 * signature pad so that the agreement can be submitted.
 */
package cn.selbelor.hongtaiyang.technician.mine;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.WatchActiveImageActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.AgreementDetailActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.EditPersonInfoActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyBindStoreActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.StoreQualificationActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.ToBindStoreActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.UnbindConfirmActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.SearchStoreActivity;
import cn.selbelor.hongtaiyang.technician.activity.service.StoreDetailActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends MineTestBase {

    /**
     * Sends one stroke through the points given as x, y pairs: the first pair is a DOWN, the last
     * an UP, the rest MOVEs, each timed i milliseconds after the first. For 20,20,60,40,120,30
     * that gives DOWN at (20,20), MOVE at (60,40) at t+2 and UP at (120,30) at t+4. A single pair
     * sends only a DOWN, because the DOWN test comes first.
     */
    private static void draw(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void joinAShopBySigningItsAgreement() {
        signIn("13800138002", PASSWORD);
        ToBindStoreActivity bind = open(menu("所属门店"), ToBindStoreActivity.class);
        click(bind, R.id.tv_join_in);
        // Joining with no shop chosen is refused with a toast.
        assertEquals("请选择要入驻的门店", toast());
        click(bind, R.id.ll_2_search);
        // The search is started for a result, so it is read from the result queue and opened by
        // hand.
        SearchStoreActivity search = open(shadowOf(bind).getNextStartedActivityForResult().intent, SearchStoreActivity.class);
        waitShown(search, "康源足道（罗湖店）");
        type(search, R.id.et_search_content, "北京");
        click(search, R.id.tv_righttext);
        waitShown(search, "搜索结果为空");
        type(search, R.id.et_search_content, "南山");
        click(search, R.id.tv_righttext);
        // The keyword search has to drop the Futian shop and keep the Nanshan one.
        waitFor(() -> shown(search).contains("红太阳养生馆（南山店）") && !shown(search).contains("福田店"));
        row(search, R.id.rl_list, 0);
        AgreementDetailActivity agreement = next(search, AgreementDetailActivity.class);
        WebView web = agreement.findViewById(R.id.web_agreement);
        // The agreement HTML is loaded with a base URL once it arrives; it must name the chosen
        // shop as the first party.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("甲方：红太阳养生馆（南山店）"));
        assertEquals("签约", text(agreement, R.id.tv_renewal));
        // The agreement cannot be signed until the pad holds a stroke.
        draw(agreement.findViewById(R.id.signView), 20, 20, 60, 40, 120, 30);
        click(agreement, R.id.tv_submit_sign);
        waitFor(agreement::isFinishing);
        assertEquals("签约成功", toast());
        MyBindStoreActivity mine = open(menu("所属门店"), MyBindStoreActivity.class);
        waitShown(mine, "红太阳养生馆（南山店）");
        // The bind date shown is today's date, set when the signing succeeds.
        assertEquals("绑定时间：" + LocalDate.now(), text(mine, R.id.tv_bind_date));
    }

    @Test
    public void unbindingLeavesNoShop() {
        signIn();
        MyBindStoreActivity mine = open(menu("所属门店"), MyBindStoreActivity.class);
        waitShown(mine, "地址：深圳市福田区福华三路168号");
        click(mine, R.id.tv_unbind_store);
        UnbindConfirmActivity confirm = next(mine, UnbindConfirmActivity.class);
        click(confirm, R.id.tv_cancel_unbind);
        // Cancelling closes only the confirm screen, leaving the shop page open.
        assertTrue(confirm.isFinishing() && !mine.isFinishing());
        click(mine, R.id.tv_unbind_store);
        UnbindConfirmActivity sure = next(mine, UnbindConfirmActivity.class);
        click(sure, R.id.tv_confirm_unbind);
        waitFor(mine::isFinishing);
        assertEquals("解绑成功", toast());
        // Once unbound, the menu row leads to the bind screen, as open checks the class of the
        // started screen.
        open(menu("所属门店"), ToBindStoreActivity.class);
        EditPersonInfoActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), EditPersonInfoActivity.class), EditPersonInfoActivity.class);
        click(profile, R.id.ll_owned_store_info);
        StoreDetailActivity store = next(profile, StoreDetailActivity.class);
        // The profile's shop entry then shows its no-shop text.
        waitFor(() -> text(store, R.id.tv_store_name).equals("无门店信息"));
    }

    @Test
    public void shopInformationAndLicences() {
        signIn();
        EditPersonInfoActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), EditPersonInfoActivity.class), EditPersonInfoActivity.class);
        click(profile, R.id.ll_owned_store_info);
        StoreDetailActivity store = next(profile, StoreDetailActivity.class);
        waitShown(store, "红太阳养生馆（福田店）");
        String shown = shown(store);
        assertTrue(shown, shown.contains("门店电话：0755-83001234") && shown.contains("总销量：1268"));
        // Every technician of the shop shows whole in the grid.
        GridView techs = store.findViewById(R.id.gv_tech_list);
        // Two technicians are expected; the second child's bottom must fit within the grid, so
        // none is cut off.
        waitFor(() -> techs.getChildCount() == 2);
        assertTrue(techs.getChildAt(1).getBottom() <= techs.getHeight() && shown(techs).contains("李师傅|王师傅|"));
        click(store, R.id.iv_yingyezhizhao);
        Intent image = shadowOf(store).getNextStartedActivity();
        assertEquals(WatchActiveImageActivity.class.getName(), image.getComponent().getClassName());
        // The licence image is passed as a list under path, and its first entry must point at the
        // seeded certificate.
        assertTrue(((List<?>) image.getSerializableExtra("path")).get(0).toString().endsWith("/seed/cert.png"));
        click(profile, R.id.ll_owned_store_qualification);
        StoreQualificationActivity papers = next(profile, StoreQualificationActivity.class);
        waitFor(() -> text(papers, R.id.tv_store_name).equals("红太阳养生馆（福田店）"));
        // The qualification screen loads the shop name and shows the sanitary-licence section.
        assertEquals(View.VISIBLE, papers.findViewById(R.id.ll_sanitary_parent).getVisibility());
    }
}
