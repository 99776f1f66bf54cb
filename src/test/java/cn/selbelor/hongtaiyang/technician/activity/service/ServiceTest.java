/*
 * Drives the service screens under Robolectric, reached from the home tab or built directly,
 * against the seeded server accounts. The waiting and navigation helpers come from HomeTest: home
 * signs in and builds MainActivity, started and open follow the next launched intent, dialog finds
 * a shown dialog, and until advances the main clock while it polls. The local helpers grant
 * runtime permissions, write small files into the cache as picker results, and answer a picker the
 * screen launched for a result. Each test depends on server state that its own earlier steps
 * change, so its steps must run in the order written; rebuilt activities are how a test checks
 * that a change was stored.
 */
package cn.selbelor.hongtaiyang.technician.activity.service;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videoplayer.player.VideoView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import cn.selbelor.hongtaiyang.technician.AppTestBase;
import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.JustVideoPlayActivity;
import cn.selbelor.hongtaiyang.technician.activity.MainActivity;
import cn.selbelor.hongtaiyang.technician.activity.ServicePictureActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.ToBindStoreActivity;

import static cn.selbelor.hongtaiyang.technician.fragment.HomeTest.dialog;
import static cn.selbelor.hongtaiyang.technician.fragment.HomeTest.home;
import static cn.selbelor.hongtaiyang.technician.fragment.HomeTest.open;
import static cn.selbelor.hongtaiyang.technician.fragment.HomeTest.row;
import static cn.selbelor.hongtaiyang.technician.fragment.HomeTest.started;
import static cn.selbelor.hongtaiyang.technician.fragment.HomeTest.toastIs;
import static cn.selbelor.hongtaiyang.technician.fragment.HomeTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service screens the home tab leads to: pictures, my services, the preview with its reviews, create and edit. */
public class ServiceTest extends AppTestBase {


    /**
     * Grants storage, camera and audio to the shadow application, so screens that check these
     * permissions go on to the picker instead of asking; the picture test calls it only after it
     * has seen the ask dialog once.
     */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** A file in the app's cache as PictureSelector hands it back; a video gets its length in seconds. */
    static LocalMedia media(Activity a, String name, int seconds) throws IOException {
        // The file must exist and hold some bytes, since the returned LocalMedia points at this
        // path.
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("placeholder " + name).getBytes());
        }
        // Path, real path and cut path all name the same file, so whichever one the screen reads,
        // it finds the file.
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        m.setCutPath(f.getPath());
        m.setMimeType(seconds > 0 ? "video/mp4" : "image/png");
        // The shadow retriever answers duration queries for this path in milliseconds, as a
        // string: 130 seconds becomes "130000", and the screen reads that back as 2:10.
        if (seconds > 0) ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        return m;
    }

    /** Answers the picker the screen opened with these files (PictureSelector opens once in 800 ms at most). */
    static void pick(Activity a, LocalMedia... files) throws InterruptedException {
        // The peek does not consume the launch, so the get below still finds the same picker
        // intent.
        until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ossReady();
        // The result goes back through the screen's own onActivityResult, with the file list
        // packed as PictureSelector packs it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(files))));
        // A real sleep rather than a clock advance, so that a later tap in the same test can open
        // the picker again.
        Thread.sleep(800);
    }

    /**
     * The index is a child index, not an adapter position, so it reaches only children that are
     * laid out; the wait lets the first layout pass run.
     */
    static View cell(ViewGroup grid, int i) {
        until(() -> grid.getChildCount() > i);
        return grid.getChildAt(i);
    }

    /**
     * Counts the adapter's items, including ones that are not laid out.
     */
    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @Test
    public void servicePicturesAreAddedAndDeletedOneByOneUpToNine() throws Exception {
        // This account is shown the deposit prompt and has no store, so creating a service is
        // refused and leads to store binding.
        MainActivity unbound = home("13800138004");
        // The deposit prompt is dismissed first; otherwise the tap below would not reach the store
        // check.
        dialog(R.id.tv_cancel, "建议支付").findViewById(R.id.tv_cancel).performClick();
        click(unbound, R.id.ll_create_service);
        dialog(R.id.tv_sure, "您还未入住门店").findViewById(R.id.tv_sure).performClick();
        started(unbound, ToBindStoreActivity.class);

        MainActivity main = home(PHONE);
        click(main, R.id.ll_create_service);
        // The launch intent is kept so that the same screen can be rebuilt later, to show what the
        // server stored.
        Intent intent = started(main, ServicePictureActivity.class);
        ServicePictureActivity pics = Robolectric.buildActivity(ServicePictureActivity.class, intent).setup().get();
        RecyclerView grid = pics.findViewById(R.id.recyclerView);
        // Three rows: two seeded pictures and the add tile at the end, which is why row 2 is
        // tapped to add.
        until(() -> count(grid) == 3);
        // Without permissions the first tap only brings up the ask dialog; after grant, the same
        // tap opens the picker.
        row(grid, 2).findViewById(R.id.iv_cover).performClick();
        dialog(R.id.tv_sure, "需要您授权");
        grant();
        row(grid, 2).findViewById(R.id.iv_cover).performClick();
        pick(pics, media(pics, "a.png", 0));
        // One picture added, so the count goes from three to four, with the add tile still last.
        until(() -> count(grid) == 4);

        // Deleting row 0 goes to the server; the check runs on a fresh screen built from the same
        // intent rather than on this grid.
        row(grid, 0).findViewById(R.id.iv_close).performClick();
        toastIs("删除成功");
        RecyclerView again = Robolectric.buildActivity(ServicePictureActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        until(() -> count(again) == 3);
        // Row 1 is a picture, so its close icon shows; row 2 is the add tile, so its close icon is
        // hidden.
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, row(again, 2).findViewById(R.id.iv_close).getVisibility());

        // The original grid's add tile again; the seven picked files, added to the two stored
        // pictures, make nine.
        row(grid, 2).findViewById(R.id.iv_cover).performClick();
        LocalMedia[] seven = new LocalMedia[7];
        for (int i = 0; i < 7; i++) seven[i] = media(pics, "p" + i + ".png", 0);
        pick(pics, seven);
        // nine pictures: the add tile is gone
        until(() -> count(grid) == 9);
        // Row 8 is the ninth picture, not an add tile, so it carries a close icon.
        assertEquals(View.VISIBLE, row(grid, 8).findViewById(R.id.iv_close).getVisibility());
    }

    @Test
    public void myServicesGoOnShelfAndAreDeleted() {
        MainActivity main = home(PHONE);
        click(main, R.id.ll_my_service);
        MyServiceActivity mine = open(main, MyServiceActivity.class);
        RecyclerView list = mine.findViewById(R.id.rl_list);
        // The seeded account has three services; row 0 is the one put on the shelf below.
        until(() -> count(list) == 3);
        assertEquals("肩颈理疗", text(row(list, 0).findViewById(R.id.tv_goods_title)));
        View up = row(list, 0).findViewById(R.id.tv_goods_up);
        assertEquals("上架", text(up));
        // Both the row's shelf button and the title bar's right action must be on screen for the
        // taps below.
        assertTrue(up.isShown() && mine.findViewById(R.id.tv_righttext).isShown());
        up.performClick();
        toastIs("已提交上架审核");
        // The review status is reloaded from the server, so the test waits for it; the button then
        // offers the opposite action.
        until(() -> "审核中".equals(text(row(list, 0).findViewById(R.id.tv_verify_status))));
        assertEquals("下架", text(row(list, 0).findViewById(R.id.tv_goods_up)));

        // Two taps with no row selected bring up the prompt at once, which is why it is read
        // without waiting; after row 0 is selected, a third tap deletes it.
        click(mine, R.id.tv_righttext);
        click(mine, R.id.tv_righttext);
        assertEquals("请选择要删除的服务", toast());
        row(list, 0).performClick();
        click(mine, R.id.tv_righttext);
        toastIs("删除成功");
        // One service is gone, and the former second row moves up to position 0.
        until(() -> count(list) == 2);
        assertEquals("足底按摩", text(row(list, 0).findViewById(R.id.tv_goods_title)));
    }

    @Test
    public void previewSharesAndItsReviewsAreAnsweredAndReported() throws Exception {
        MainActivity main = home(PHONE);
        click(main, R.id.ll_my_service);
        MyServiceActivity mine = open(main, MyServiceActivity.class);
        RecyclerView list = mine.findViewById(R.id.rl_list);
        until(() -> count(list) == 3);
        // Row 2's preview opens the detail screen for that service.
        row(list, 2).findViewById(R.id.tv_preview).performClick();
        ServiceDetailActivity detail = open(mine, ServiceDetailActivity.class);
        // The price is the last thing checked to appear, so the test waits on it as the sign that
        // the detail has loaded.
        until(() -> "168.00".equals(text(detail.findViewById(R.id.tv_product_price))));
        assertEquals("中医推拿", text(detail.findViewById(R.id.tv_title)));
        // The first tag carries its count in parentheses.
        assertEquals("守时(2)", ((GridView) detail.findViewById(R.id.gv_recommend_tags)).getAdapter().getItem(0));
        assertEquals(2, count(detail.findViewById(R.id.rv_two_recommend)));
        click(detail, R.id.iv_rightimg);
        // The share dialog has no notice text to match, so it is found by its view id alone.
        dialog(R.id.ll_share_weixin, null).findViewById(R.id.ll_share_weixin).performClick();
        toastIs("分享成功");

        click(detail, R.id.tv_all_recommend);
        AllRecommendActivity all = open(detail, AllRecommendActivity.class);
        RecyclerView reviews = all.findViewById(R.id.rl_list);
        until(() -> count(reviews) == 2);
        assertEquals("匿名", text(row(reviews, 0).findViewById(R.id.tv_nickname)));
        row(reviews, 0).findViewById(R.id.tv_reply).performClick();
        ReplyActivity reply = open(all, ReplyActivity.class);
        // An empty reply is refused on the spot, with no server call, so the toast is read without
        // waiting.
        click(reply, R.id.tv_feedback);
        assertEquals("请输入回复内容", toast());
        type(reply, R.id.et_fill_suggestion, "谢谢您的认可");
        click(reply, R.id.tv_feedback);
        toastIs("回复成功");
        assertTrue(reply.isFinishing());
        // The review list already on screen picks up the new answer as a nested row under review
        // 0, without being rebuilt.
        until(() -> ((ListView) row(reviews, 0).findViewById(R.id.lv_second_recommends)).getAdapter().getCount() == 1);

        // The same review is reported twice: the first report is accepted and the second gets the
        // already-reported answer, so the server keeps one report per review.
        for (String answer : new String[]{"举报成功，我们会尽快处理", "您已举报过该评价"}) {
            row(reviews, 1).findViewById(R.id.iv_tip_off).performClick();
            TipOffActivity tip = open(all, TipOffActivity.class);
            click(tip, R.id.tv_feedback);
            assertEquals("请输入您要举报的内容", toast());
            type(tip, R.id.et_fill_suggestion, "与事实不符");
            click(tip, R.id.tv_feedback);
            toastIs(answer);
        }
    }

    @Test
    public void serviceIsCreatedWithPicturesVideoStepsAndTextThenEdited() throws Exception {
        signIn();
        grant();
        // Built directly, after sign-in, rather than reached from the home tab.
        CreateServiceActivity create = Robolectric.buildActivity(CreateServiceActivity.class).setup().get();
        // Both texts come from server calls: the quick-order note and the default duration of 45
        // show that the options have loaded.
        until(() -> text(create.findViewById(R.id.tv_quick_desc)).startsWith("开启后需在"));
        until(() -> "45".equals(text(create.findViewById(R.id.tv_duration_text))));
        // With nothing filled in, the first check that fails is the category.
        click(create, R.id.tv_commit);
        assertEquals("请选择服务分类", toast());

        click(create, R.id.ll_select_service_cate);
        Dialog cate = dialog(R.id.rv_item_list, null);
        row(cate.findViewById(R.id.rv_service_list), 1).performClick();
        // the third sub-category, while there are only two categories
        row(cate.findViewById(R.id.rv_item_list), 2).performClick();
        assertEquals("刮痧", text(create.findViewById(R.id.tv_cate_name)));
        type(create, R.id.et_service_name, "铜砭刮痧");
        click(create, R.id.ll_select_duration);
        Dialog items = dialog(R.id.rl_items, null);
        // The third duration option sets 90.
        row(items.findViewById(R.id.rl_items), 2).performClick();
        assertEquals("90", text(create.findViewById(R.id.tv_duration_text)));
        type(create, R.id.et_project_price, "88");
        // The price is echoed with two decimals, so 88 shows as 88.00.
        assertEquals("88.00", text(create.findViewById(R.id.tv_service_price)));
        ((EditText) cell(create.findViewById(R.id.lv_step_list), 0).findViewById(R.id.et_input_step)).setText("热敷后刮痧");

        // Cell 0 of the picture grid is the add tile; after one pick the adapter holds the picture
        // and the tile, two items.
        cell(create.findViewById(R.id.gv_imgs), 0).findViewById(R.id.iv_img2).performClick();
        pick(create, media(create, "cover.png", 0));
        until(() -> ((GridView) create.findViewById(R.id.gv_imgs)).getAdapter().getCount() == 2);
        cell(create.findViewById(R.id.gv_videos), 0).findViewById(R.id.iv_img2).performClick();
        // At 20 seconds no duration prompt appears, unlike the 130-second video in the last test;
        // the delete icon shows once the video is in place.
        pick(create, media(create, "show.mp4", 20));
        until(() -> cell(create.findViewById(R.id.gv_videos), 0).findViewById(R.id.iv_delete_m2).getVisibility() == View.VISIBLE);
        // Item 0 of the video adapter is the stored video's URL string, used below for its prefix
        // and for playback.
        String video = (String) ((GridView) create.findViewById(R.id.gv_videos)).getAdapter().getItem(0);

        // Now only the rich-text introduction is missing.
        click(create, R.id.tv_commit);
        assertEquals("请编辑图文介绍", toast());
        click(create, R.id.ll_weight_text);
        // The editor was started for a result, so it is built from that intent and its result is
        // passed back by hand further down.
        Intent toEdit = shadowOf(create).getNextStartedActivityForResult().intent;
        EditScrollAdDescription edit = Robolectric.buildActivity(EditScrollAdDescription.class, toEdit).setup().get();
        // Saving an empty editor is refused.
        click(edit, R.id.tv_righttext);
        assertEquals("请编辑图文详情", toast());
        click(edit, R.id.iv_insert_image);
        pick(edit, media(edit, "inner.png", 0));
        // the editor page has loaded, as a WebView reports it; then the uploaded picture goes in
        WebView editor = edit.findViewById(R.id.editor);
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        // The prefix keeps everything up to and including the last slash, so "a/b/c.mp4" gives
        // "a/b/"; the inserted picture must share the video's folder.
        String bucket = video.substring(0, video.lastIndexOf('/') + 1);
        until(() -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).startsWith("javascript:RE.insertImage('" + bucket));
        String html = "<p>古法刮痧</p>";
        // The editor's content reaches the screen through a URL load with this scheme and the
        // URL-encoded HTML.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
        click(edit, R.id.tv_righttext);
        assertTrue(edit.isFinishing());
        // Activities built separately are not linked, so the editor's result code and data are
        // delivered to the create screen here.
        shadowOf(create).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        click(create, R.id.tv_commit);
        toastIs("发布成功，请等待审核");
        assertTrue(create.isFinishing());

        // the new service leads the list, and its preview starts with the video
        MyServiceActivity mine = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rl_list);
        // Three seeded services plus the new one, which is listed first.
        until(() -> count(list) == 4);
        assertEquals("铜砭刮痧", text(row(list, 0).findViewById(R.id.tv_goods_title)));
        row(list, 0).findViewById(R.id.tv_preview).performClick();
        Intent preview = started(mine, ServiceDetailActivity.class);
        ServiceDetailActivity detail = Robolectric.buildActivity(ServiceDetailActivity.class, preview).setup().get();
        until(() -> "铜砭刮痧".equals(text(detail.findViewById(R.id.tv_title))));
        // The banner's first child is its pager; page 0 holds the video, as the video is placed
        // first.
        ViewGroup pager = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.bga_banner)).getChildAt(0);
        cell(pager, 0).findViewById(R.id.ll_video_layout).performClick();
        Intent play = started(detail, JustVideoPlayActivity.class);
        assertEquals(video, play.getStringExtra("url"));
        // The shadow player has to know this source and its 20000 ms length before it can start
        // playing it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(20000, 0));
        VideoView player = Robolectric.buildActivity(JustVideoPlayActivity.class, play).setup().get().findViewById(R.id.player);
        until(player::isPlaying);

        // edit: the saved category is kept when only the name changes; a long name is cut in the title
        CreateServiceActivity change = Robolectric.buildActivity(CreateServiceActivity.class,
                new Intent().putExtra("id", preview.getStringExtra("id"))).setup().get();
        until(() -> "铜砭刮痧".equals(text(change.findViewById(R.id.et_service_name))));
        type(change, R.id.et_service_name, "铜砭刮痧（加长四十分钟）");
        click(change, R.id.tv_commit);
        toastIs("修改成功，请等待审核");
        ServiceDetailActivity after = Robolectric.buildActivity(ServiceDetailActivity.class, preview).setup().get();
        until(() -> "铜砭刮痧（加长四十分钟）".equals(text(after.findViewById(R.id.tv_product_name))));
        // The title shows only the first eight characters followed by "..."; the product-name
        // field below the banner shows the full twelve.
        assertEquals("铜砭刮痧（加长四...", text(after.findViewById(R.id.tv_title)));
    }

    @Test
    public void optionsTappedEarlyComeStepsStayInOrderAndALongVideoAsksFirst() throws Exception {
        signIn();
        grant();
        // Only create has run, so the requests made later in the lifecycle have not yet returned
        // the duration options.
        ActivityController<CreateServiceActivity> opening = Robolectric.buildActivity(CreateServiceActivity.class).create();
        CreateServiceActivity create = opening.get();
        // the duration row tapped before its options have come: they are asked for again, and a later tap lists them
        click(create, R.id.ll_select_duration);
        // The rest of the lifecycle runs, and the options asked for again arrive.
        opening.start().postCreate(null).resume().visible();
        until(() -> "45".equals(text(create.findViewById(R.id.tv_duration_text))));
        // With the options loaded, the tap lists them; the dialog is dismissed without a choice.
        click(create, R.id.ll_select_duration);
        dialog(R.id.rl_items, null).dismiss();
        ListView steps = create.findViewById(R.id.lv_step_list);
        // Seven steps in all: the first row exists from the start, and each later pass adds one
        // row, scrolls to it, waits for it to be laid out and types into it.
        for (int i = 0; i < 7; i++) {
            if (i > 0) click(create, R.id.tv_add_step);
            int n = i;
            steps.setSelection(n);
            // The list recycles its rows, so row n is the child at n minus the first visible
            // position, and it only exists once laid out.
            until(() -> steps.getLastVisiblePosition() >= n && steps.getChildCount() > n - steps.getFirstVisiblePosition());
            ((EditText) steps.getChildAt(n - steps.getFirstVisiblePosition()).findViewById(R.id.et_input_step)).setText("步骤" + (n + 1));
        }
        // By now the list has scrolled, so rows have been recycled.
        assertTrue(steps.getFirstVisiblePosition() > 0);
        click(create, R.id.tv_add_step);
        steps.setSelection(0);
        until(() -> steps.getFirstVisiblePosition() == 0);
        // After an eighth step and a scroll back to the top, each of the first four rows still
        // holds its own text, not a recycled one.
        for (int i = 0; i < 4; i++)
            assertEquals("步骤" + (i + 1), text(steps.getChildAt(i).findViewById(R.id.et_input_step)));

        // 2:10 is no short video, though its seconds past the minute are under 30
        cell(create.findViewById(R.id.gv_videos), 0).findViewById(R.id.iv_img2).performClick();
        pick(create, media(create, "long.mp4", 130));
        // The prompt shows the length as mm:ss: 130 seconds is 2 minutes and 10 seconds, "02:10".
        Dialog ask = dialog(R.id.tv_sure, "视频总时长：02:10");
        // Confirming keeps the long video, and its delete icon then shows.
        ask.findViewById(R.id.tv_sure).performClick();
        until(() -> cell(create.findViewById(R.id.gv_videos), 0).findViewById(R.id.iv_delete_m2).getVisibility() == View.VISIBLE);
    }
}
