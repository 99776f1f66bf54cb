/*
 * Checks the mine tab's map screens: picking the starting place from the current location, a tap
 * on the map and a place search, then showing a given place and handing it to a navigation app.
 * The location comes from the emulated LocationManager once permissions are granted. The chosen
 * place is checked three ways: in the toast, in shared preferences after the profile is read
 * again, and on the reopened map.
 */
package cn.selbelor.hongtaiyang.technician.mine;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.activity.ShowLocationMapActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.MapSearchActivity;
import cn.selbelor.hongtaiyang.technician.activity.mine.SelectMapActivity;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends MineTestBase {

    /** Taps the map a little right of its middle, beside the blue dot of the current place. */
    private static void tapNearMiddle(View v) {
        long t = SystemClock.uptimeMillis();
        // The touch lands 40 pixels right of the centre, so it picks a point near the current
        // place rather than the place itself; the UP follows 50 ms after the DOWN so the pair
        // reads as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f + 40, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f + 40, v.getHeight() / 2f, 0));
    }

    @Test
    public void pickTheStartingPlace() {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Without both location permissions the map screen cannot read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.609496);
        here.setLongitude(114.029305);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        SelectMapActivity map = open(menu("我的位置(出发地)"), SelectMapActivity.class);
        waitShown(map, "市民中心|广东省深圳市福田区福中三路市民中心|");
        // MyApplication.latitude is set from the fix, so this shows that the app took the
        // simulated position.
        waitFor(() -> MyApplication.latitude == 22.609496);
        tapNearMiddle(map.findViewById(R.id.map));
        waitShown(map, "深圳北站|");
        click(map, R.id.ed_search);
        MapSearchActivity search = next(map, MapSearchActivity.class);
        type(search, R.id.ed_search, "天安门");
        // A search outside the served data gives an empty list; the short pass lets any answer
        // arrive before the count is read.
        pass(50);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv)).getAdapter().getItemCount());
        type(search, R.id.ed_search, "世界之窗");
        waitShown(search, "|世界之窗|广东省深圳市南山区深南大道9037号|");
        // Choosing the first result closes the search and hands the place back to the map.
        row(search, R.id.rv, 0);
        assertTrue(search.isFinishing());
        waitShown(map, "世界之窗|广东省深圳市南山区深南大道9037号|");
        click(map, R.id.tv_sure_location);
        waitFor(map::isFinishing);
        assertEquals("设置成功", toast());
        // Clearing lat means the wait below only passes once the profile has been fetched again
        // and has stored the saved place.
        SpUtils.putData(map, "lat", "");
        // The mine tab reads the profile again: the server kept the place.
        Intent reopen = menu("我的位置(出发地)");
        waitFor(() -> !SpUtils.getString(app, "lat", "").isEmpty());
        assertEquals("22.53638", SpUtils.getString(app, "lat", ""));
        SelectMapActivity again = open(reopen, SelectMapActivity.class);
        waitShown(again, "世界之窗|");
    }

    @Test
    public void showAPlaceAndNavigate() {
        Application app = RuntimeEnvironment.getApplication();
        ShowLocationMapActivity place = Robolectric.buildActivity(ShowLocationMapActivity.class, new Intent(app, ShowLocationMapActivity.class)
                .putExtra("lat", 22.53257).putExtra("lng", 114.05553).putExtra("locate", "会展中心").putExtra("address", "福华三路111号")).setup().get();
        assertTrue(shown(place).contains("会展中心|福华三路111号|"));
        click(place, R.id.iv_togo);
        // With no map app installed, the navigate button only shows a toast.
        assertEquals("手机未安装地图APP", toast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Installing this package makes the chooser dialog offer that map app.
        shadowOf(app.getPackageManager()).installPackage(amap);
        click(place, R.id.iv_togo);
        dialogWith(R.id.tv_amap).findViewById(R.id.tv_amap).performClick();
        String uri = shadowOf(place).getNextStartedActivity().getDataString();
        // The URI must carry the given coordinates and the place name, which is checked in its
        // percent-encoded form.
        assertTrue(uri, uri.startsWith("androidamap://viewMap?") && uri.contains("&lat=22.53257&lon=114.05553")
                && uri.contains("poiname=%E4%BC%9A%E5%B1%95%E4%B8%AD%E5%BF%83"));
    }
}
