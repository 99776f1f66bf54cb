/*
 * Covers contract screens under the mine menu, using the helpers of MineTestBase to open menu
 * entries, wait for shown text and touch list rows. One test follows a signed contract from the
 * list to its PDF, renews it, and checks the list both when its reload is cancelled and when it is
 * rebuilt. The other unbinds the technician's store, then checks that the contract is shown as
 * expired, that it cannot be opened, and which agreements the signing screen still lists.
 */
package cn.selbelor.hongtaiyang.technician.mine;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.LocalDate;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.SignContractActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.AgreementDetailActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.ContractManageActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyBindStoreActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.UnbindConfirmActivity;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContractTest extends MineTestBase {

    @Test
    public void renewASignedContract() {
        signIn();
        ActivityController<ContractManageActivity> screen = Robolectric.buildActivity(ContractManageActivity.class, menu("合同管理")).setup();
        ContractManageActivity list = screen.get();
        // The seeded contract started 120 days ago and ends 245 days from now, a span of 365 days.
        LocalDate start = LocalDate.now().minusDays(120), end = LocalDate.now().plusDays(245);
        waitShown(list, "技师合作协议|履约中|签约时间:" + start + "|合同周期:" + start + "至" + end);
        row(list, R.id.recyclerView, 0);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        AgreementDetailActivity pdf = next(list, AgreementDetailActivity.class);
        // The first line of the PDF view's text names the downloaded file, which must be non-empty
        // in filesDir.
        waitFor(() -> text(pdf, R.id.pdfView).startsWith("Cache_"));
        assertTrue(new File(pdf.getFilesDir(), text(pdf, R.id.pdfView).split("\n")[0]).length() > 0);
        assertEquals("一键续约", text(pdf, R.id.tv_renewal));
        click(pdf, R.id.tv_renewal);
        waitFor(pdf::isFinishing);
        assertEquals("续约成功", toast());
        // RESULT_OK tells the list that the contract changed.
        assertEquals(Activity.RESULT_OK, shadowOf(pdf).getResultCode());
        // Back on the list, whose reload gets no answer (cancelled, as when its wait dialog is
        // dismissed): it shows no row of the contracts it dropped, which a tap would not find.
        screen.pause().resume();
        // Resuming starts the list's reload; every pending request is then cancelled, so that
        // reload never gets an answer.
        CallServer.getRequestInstance().cancelAll();
        pass(50);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount());
        // A fresh list shows the end date moved on by one year.
        waitShown(open(menu("合同管理"), ContractManageActivity.class), "至" + end.plusYears(1) + "|");
    }

    @Test
    public void contractsOfAnUnboundTechnician() {
        signIn();
        MyBindStoreActivity mine = open(menu("所属门店"), MyBindStoreActivity.class);
        waitShown(mine, "福田店");
        click(mine, R.id.tv_unbind_store);
        click(next(mine, UnbindConfirmActivity.class), R.id.tv_confirm_unbind);
        waitFor(mine::isFinishing);
        ContractManageActivity list = open(menu("合同管理"), ContractManageActivity.class);
        waitShown(list, "技师合作协议|已失效|");
        row(list, R.id.recyclerView, 0);
        waitFor(() -> "您还未入驻门店,请入驻后查看".equals(toast()));
        // The agreements still to sign: the page's own row, then each shop's unsigned one.
        SignContractActivity sign = Robolectric.buildActivity(SignContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignContractActivity.class).putExtra("shopId", "2001")).setup().get();
        // Four parts means three agreements: the page's own and two from shops.
        waitFor(() -> shown(sign).split("技师合作协议").length == 4);
        row(sign, R.id.recyclerView, 2);
        Intent open = shadowOf(sign).getNextStartedActivity();
        assertEquals("2002", open.getStringExtra("id"));
        // The default passed in is true, so false here means the launch set renewal to false
        // explicitly.
        assertFalse(open.getBooleanExtra("renewal", true));
    }
}
