/*
 * Tests the list-like pages of the mine tab: saved customers, invitations, the download page with
 * its QR code, and the appeal form. Each test reaches its page through menu and open and reads the
 * result from the views through shown and waitShown. Server-side effects are checked by reopening
 * the page, by signing in as a second account with no data, or by reading the backend's stored
 * table directly.
 */
package cn.selbelor.hongtaiyang.technician.mine;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.JuBaoActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.DownloadAppActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.InviteFriendsActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyCollectionActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MyInviterActivity;
import cn.selbelor.hongtaiyang.technician.dialog.InviteWindowDialog;
import server.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MineListsTest extends MineTestBase {

    @Test
    public void deleteASavedCustomer() {
        signIn();
        MyCollectionActivity saved = open(menu("收藏的客户"), MyCollectionActivity.class);
        waitShown(saved, "陈女士（老客户，偏好轻力度）");
        click(saved, R.id.btnDelete);
        // After the delete the page shows its empty text at once, and reopening it proves the
        // server removed the customer too.
        waitShown(saved, "暂无收藏的用户~");
        assertEquals("删除成功", toast());
        waitShown(open(menu("收藏的客户"), MyCollectionActivity.class), "暂无收藏的用户~");
    }

    @Test
    public void inviteAndSeeWhoJoined() {
        signIn();
        InviteFriendsActivity invite = open(menu("邀请好友"), InviteFriendsActivity.class);
        click(invite, R.id.tv_invite_technician);
        Dialog sheet = dialogWith(R.id.ll_share_qq);
        sheet.findViewById(R.id.ll_share_qq).performClick();
        // The share reports its success through posted work, so time passes before the toast is
        // read.
        pass(10);
        assertEquals("分享成功", toast());
        assertFalse(sheet.isShowing());
        click(invite, R.id.tv_righttext);
        MyInviterActivity people = next(invite, MyInviterActivity.class);
        waitShown(people, "周女士|139****0003|");
        assertTrue(shown(people).contains("王师傅|138****8001|"));
        // The second account has invited nobody, so the same list shows its empty text.
        signIn("13800138002", PASSWORD);
        InviteFriendsActivity none = open(menu("邀请好友"), InviteFriendsActivity.class);
        click(none, R.id.tv_righttext);
        waitShown(next(none, MyInviterActivity.class), "暂无邀请用户记录~");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadPageAndItsCode() {
        // No sign-in is needed: the download page opens without an account.
        DownloadAppActivity page = open(menu("下载送健康"), DownloadAppActivity.class);
        // The banner image only gets its click listener once the page has loaded, which makes the
        // listener a sign that loading has finished.
        waitFor(() -> page.findViewById(R.id.iv_banner_code).hasOnClickListeners());
        assertEquals("扫码下载", text(page, R.id.tv_qr_title));
        assertTrue(shown(page).contains("技师端|用户端|"));
        // All five entries are listed.
        ((RecyclerView) page.findViewById(R.id.rv_download_list)).scrollToPosition(4);
        waitShown(page, "用户端（iOS）|");
        click(page, R.id.iv_banner_code);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A long press saves the QR image and reports the result in a dialog.
        page.findViewById(R.id.iv_banner_code).performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("成功保存二维码到相册"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "QrCode").listFiles();
        // Exactly one non-empty file is expected in the QrCode folder under external storage.
        assertTrue(saved.length == 1 && saved[0].length() > 0);
        // Where the storage cannot be written to, the page says the code was not saved.
        ShadowEnvironment.setExternalStorageDirectory(new File(page.getCacheDir(), "unmounted").toPath());
        page.findViewById(R.id.iv_banner_code).performLongClick();
        waitFor(() -> shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("保存二维码失败"));
    }

    @Test
    public void appeal() throws Exception {
        signIn();
        JuBaoActivity appeal = open(menu("申诉"), JuBaoActivity.class);
        click(appeal, R.id.tv_commit);
        assertEquals("请输入您的联系方式", toast());
        type(appeal, R.id.et_fill_phone, "13800138000");
        click(appeal, R.id.tv_commit);
        assertEquals("请输入您要申诉的内容！", toast());
        type(appeal, R.id.et_fill_mark, "账号被误封，请核实");
        click(appeal, R.id.tv_commit);
        waitFor(appeal::isFinishing);
        assertEquals("我们将会对您申诉的内容进行落实，确认后给予恢复！", toast());
        // Backend.tableJson returns the server's stored appeals as JSON; the first row must hold
        // the signed-in user's id 1001 with the typed content and phone.
        JSONObject kept = new JSONArray(Backend.tableJson("appeals")).getJSONObject(0);
        assertEquals("1001|账号被误封，请核实|13800138000", kept.getString("userId") + "|" + kept.getString("content") + "|" + kept.getString("mobile"));
    }
}
