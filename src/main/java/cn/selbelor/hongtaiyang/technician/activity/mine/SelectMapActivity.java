/*
 * Lets the user pick a location on an AMap map and upload it to the server. On creation the screen
 * registers with EventBus and checks location permissions. Once they are granted, a one-shot
 * location fix recenters the map. A map tap, or a Tip event from the search screen, goes through
 * search, which stores the point in mLatlng and starts an async reverse geocode;
 * onRegeocodeSearched then swaps the single marker and updates proName. Confirming posts mLatlng
 * and proName, and on success stores lat/lon in SpUtils; initViews reads those back to restore the
 * previous pick. There are two location clients: mLocationClient, driven by initLocation, and
 * mlocationClient, driven by the LocationSource activate/deactivate pair.
 */
package cn.selbelor.hongtaiyang.technician.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.WindowAdapter;
import cn.selbelor.hongtaiyang.technician.application.MyApplication;
import cn.selbelor.hongtaiyang.technician.dialog.PermissonNoticeDialog;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.net.Api;
import cn.selbelor.hongtaiyang.technician.nohttp.CallServer;
import cn.selbelor.hongtaiyang.technician.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.technician.utils.MapUtils;
import cn.selbelor.hongtaiyang.technician.utils.MyUtils;
import cn.selbelor.hongtaiyang.technician.utils.SpUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map location source, location listener, geocode listener and click listener, so
 * the AMap callbacks below all land on this instance and share its fields.
 */
public class SelectMapActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener,
        View.OnClickListener {

    private MapView mMap;
    private AMap aMap;
    private LinearLayout mLaySousuo;
    private GeocodeSearch geocoderSearch;
    private Marker marker;
    /**
     * The currently chosen point: set by search and by the no-saved-location branch of initViews,
     * read by onRegeocodeSearched for the marker position and by saveLatLng for the upload.
     */
    private LatLng mLatlng;
    private PoiSearch.Query query;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged(AMapLocation) does nothing
     * while it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Distinct from mLocationClient further down: this client is created only in activate and torn
     * down in deactivate.
     */
    private AMapLocationClient mlocationClient;
    /**
     * Shared by initLocation and activate, each of which overwrites it with a fresh option object
     * before use.
     */
    private AMapLocationClientOption mLocationOption;

    private String currentCity;
    /**
     * Starts as MyApplication.proName and is replaced by the province of each successful reverse
     * geocode; it is sent along with the coordinates in saveLatLng.
     */
    private String proName;

    /**
     * Both coarse and fine location; the same array drives the check, the request and the length
     * test on the grant results.
     */
    private String[] perList = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            LatLng position = marker.getPosition();
            MyUtils.log("position:" + position.latitude + ":" + position.longitude);
            // Returning true consumes the click, so the map does not run its default marker
            // handling.
            return true;
        }
    };

    @Override
    public void onCreateThisActivity() {
        setContentView(View.inflate(mActivity, R.layout.activity_select_location, null));
        setTitlePadding();
        // 注册订阅者
        EventBus.getDefault().register(this);

        // Location only starts after the permission check passes, either here or later in
        // onRequestPermissionsResult.
        checkPer();
    }

    private void checkPer() {
        boolean allGranted = true;
        // The &= folds every permission into one flag, so a single denied permission makes
        // allGranted false.
        for (String p : perList)
            allGranted &= (ContextCompat.checkSelfPermission(mActivity, p) == PackageManager.PERMISSION_GRANTED);
        MyUtils.log("获取位置权限" + perList + ",allGranted=" + allGranted);

        if (!allGranted) {
            new PermissonNoticeDialog(mActivity, "定位权限：App需要访问您的位置，用来选择服务地址。", new DialogCallback() {
                @Override
                public void onCallBack(int type, Object... args) {
                    MyUtils.log("获取位置权限type=" + type);
                    // Only callback type 1 asks for the permissions; any other type closes the
                    // notice without requesting, and location stays off until the user taps the
                    // my-location button.
                    if (type == 1) {
                        MyUtils.log("请求定位权限");
                        // Request code 101 is what onRequestPermissionsResult checks before
                        // starting location.
                        ActivityCompat.requestPermissions(mActivity, perList, 101);
                    }
                }
            }).showDialog();
        } else {
            initLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyUtils.log("请求定位权限结果requestCode=" + requestCode + ",grantResults=" + grantResults);
        // 101 matches the request code used in checkPer; every permission asked must be granted.
        boolean allGranted = grantResults.length == perList.length;
        for (int result : grantResults) allGranted &= result == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 101 && allGranted) {
            initLocation();
        }
    }

    @Override
    public void initViews() {
        mMap = (MapView) findViewById(R.id.map);
        mLaySousuo = (LinearLayout) findViewById(R.id.lay_sousuo);

        // The map object must be obtained first, since every listener and camera call below goes
        // through aMap.
        aMap = mMap.getMap();
        // 蓝点
        MapUtils.lanDian(aMap);

        try {
            // The geocoder is created before the saved-location branch below calls search, which
            // depends on it.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap reverse-geocodes the tapped point and makes it the chosen location.
                search(latLng);
            }
        });

        // 设置自定义的InfoWindow 适配器
        aMap.setInfoWindowAdapter(new WindowAdapter(this));
        // 将自定义的 InfoWindow 注册到地图上
        aMap.setOnInfoWindowClickListener(new WindowAdapter(this));
        // Each of the three registrations gets its own WindowAdapter instance.
        aMap.setOnMarkerClickListener(new WindowAdapter(this));

        findViewById(R.id.ed_search).setOnClickListener(this);
        findViewById(R.id.tv_sure_location).setOnClickListener(this);
        mLaySousuo.setOnClickListener(this);

        findViewById(R.id.iv_2_my_location).setOnClickListener(this);

        // 获取经纬度，如果已经保存的话，则在地图上面直接显示
        String lat = SpUtils.getString(mActivity, "lat", "");
        // These strings are written by saveLatLng after a successful upload, in the form
        // Double.parseDouble reads back, e.g. "22.54".
        String lon = SpUtils.getString(mActivity, "lon", "");
        proName = MyApplication.proName;

        // 如果已保存出发地地址，则在地图上面显示
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            double mlat = Double.parseDouble(lat);
            double mlon = Double.parseDouble(lon);
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mlat, mlon)));// 修改当前位置
            // 搜索，获取全局字段的值
            search(new LatLng(mlat, mlon));
            // 如果未保存出发地地址，则移到当前定位位置
        } else {
            MyUtils.showToast(mActivity, "暂未设置出发地");
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.latitude, MyApplication.longitude)));// 修改当前位置
            // This branch sets mLatlng without a reverse geocode, so no marker appears and proName
            // keeps the MyApplication value; confirming now uploads the app-wide coordinates.
            mLatlng = new LatLng(MyApplication.latitude, MyApplication.longitude);
        }

        // The zoom is applied after the pan in both branches.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
    }

    /**
     * Adds a flat, non-draggable marker whose bottom centre sits on the point; no reference is
     * kept, so aMap.clear() is the only way to remove it.
     */
    private void addMarker(LatLng latLng) {
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.draggable(false);//设置Marker不可拖动
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tech_location)));
        // 将Marker设置为贴地显示，可以双指下拉地图查看效果
        options.setFlat(true);//设置marker平贴地图效果
        //锚点在图标的正下方中点
        options.anchor(0.5f, 1.0f);
        aMap.addMarker(options);
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        // The MapView needs the saved bundle forwarded; onResume, onPause, onSaveInstanceState and
        // onDestroy below forward the matching lifecycle calls.
        mMap.onCreate(instance);
    }

    @Override
    public void initData() {
    }

    public void getQueryData(String keyword) {
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ed_search:
            // Both the search field and the search bar open MapSearchActivity with type 1. This
            // screen changes through onMapListItemClick, not onActivityResult, which only calls
            // super.
            case R.id.lay_sousuo:
                // 搜索地址页面
                intent = new Intent(mActivity, MapSearchActivity.class).putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.iv_2_my_location:
                // 重新检查权限，如果成功会自动定位到当前位置
                checkPer();
                break;
            case R.id.tv_sure_location:
                // The upload reads mLatlng's fields, so it is only sent once a point has been
                // chosen.
                if (mLatlng != null) {
                    saveLatLng();
                } else {
                    MyUtils.showToast(mActivity, "请设置出发地！");
                }
                break;
        }
    }

    /**
     * Runs a single high-accuracy fix with address lookup and mock locations refused; the result
     * arrives in mLocationListener. Any exception is only printed, leaving the map where it was.
     */
    private void initLocation() {
        try {
            // 初始化定位（再次定位时沿用已有的客户端）
            if (mLocationClient == null) mLocationClient = new AMapLocationClient(mActivity);
            // 设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            // 初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            // 初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();

            // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            // Device_Sensors,仅设备模式;Battery_Saving,低功耗模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            // 设置是否只定位一次
            mLocationOption.setOnceLocation(true);
            // 设置是否允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(10000);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Created lazily by initLocation and reused on later calls; destroyed in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    // 声明定位监听
    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                MyApplication.latitude = location.getLatitude();// 纬度
                MyApplication.longitude = location.getLongitude();// 经度
                MyUtils.log("获取定位信息回调lat=" + location.getLatitude() + ",lon=" + location.getLongitude());
                String city = location.getCity();
                // An empty city from the fix falls back to a fixed default city name.
                if (TextUtils.isEmpty(city)) {
                    MyApplication.city = "深圳";
                } else
                    MyApplication.city = city;

                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.latitude, MyApplication.longitude)));// 修改当前位置
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            }
        }
    };

    /**
     * POSTs lon, lat and proName to Api.upLonLat. The server's message is always toasted, but only
     * code 100 stores the coordinates and closes the screen; for example {"code":100} saves and
     * finishes, while {"code":0} leaves the screen open.
     */
    private void saveLatLng() {
        Request<String> request = NoHttp.createStringRequest(Api.upLonLat, RequestMethod.POST);
        request.add("lon", mLatlng.longitude);
        request.add("lat", mLatlng.latitude);
        request.add("proName", proName);

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    MyUtils.showToast(mActivity, jsonObject.optString("message"));

                    // getInt throws when "code" is absent, which the catch below only prints,
                    // after the message has already been toasted.
                    int code = jsonObject.getInt("code");
                    if (code==100){
                        // String concatenation stores the doubles as text, e.g. 22.54 + "" gives
                        // "22.54", which initViews parses back on the next visit.
                        SpUtils.putData(mActivity, "lat", mLatlng.latitude + "");
                        SpUtils.putData(mActivity, "lon", mLatlng.longitude + "");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：："
                        + response.getException().toString());
                // Any request failure ends here with a fixed toast, and the screen stays open.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // 注销订阅者
        EventBus.getDefault().unregister(this);
        // Unregistering first stops further Tip events from reaching this screen while it is torn
        // down.
        super.onDestroy();
        mMap.onDestroy();
        // 销毁定位客户端
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mMap.onSaveInstanceState(bundle);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // When the map activates this source, the client is created once, with this activity as
        // its listener, and it keeps locating until onLocationChanged stops it after the first
        // successful fix.
        mListener = listener;
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
                // 注意设置合适的定位时间的间隔，并且在合适时间调用stopLocation()方法来取消定位请求
                // 在定位结束后，在合适的生命周期调用onDestroy()方法
                mlocationClient.startLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Nulling both fields means the next activate builds a fresh client rather than restarting
        // this one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Clears every overlay first, including any marker placed by onRegeocodeSearched or
        // addMarker.
        aMap.clear();
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));// 修改当前位置
                BitmapDescriptor mbitmap = BitmapDescriptorFactory.fromResource(R.mipmap.tech_location);// 自定义标签
                LatLng mlatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // The title is the full address, and the snippet joins city, country, street and
                // street number with no separators; the anchor's 0.7 puts the point above the
                // icon's bottom edge, unlike the 1.0 used elsewhere.
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(mlatlng)
                        .anchor(0.5f, 0.7f).icon(mbitmap)
                        .title(amapLocation.getAddress())
                        .snippet(amapLocation.getCity() + amapLocation.getCountry() + amapLocation.getStreet() + amapLocation.getStreetNum()));

                marker.showInfoWindow();// 显示文件标题内容
                // Stopping after the first success turns the continuous client into a one-shot
                // fix.
                mlocationClient.stopLocation();
            } else {
                // Failures are only logged with AMap's error code and text; the map keeps its
                // cleared state.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Delivered on the main thread, where the map calls are made; a picked Tip is handled exactly
     * like a map tap on its point.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapListItemClick(Tip tips) {
        MyUtils.log("搜索的地址：：" + tips.getAddress());

        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(tips.getPoint().getLatitude(), tips.getPoint().getLongitude())));// 修改当前位置

        search(new LatLng(tips.getPoint().getLatitude(), tips.getPoint().getLongitude()));
    }

    /**
     * mLatlng is set before the async query, and results are not matched to their query, so if
     * searches overlap the marker is placed at the most recent point. The radius is 200 m around
     * the point.
     */
    private void search(LatLng mlatlng) {
        mLatlng = mlatlng;
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(mLatlng.latitude, mLatlng
                .longitude), 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // The old marker is removed before the result is checked, so every search, successful or
        // not, clears the previous pick's marker.
        if (null != marker) {
            marker.remove();
        }
        // A failed search (e.g. no network) brings an error code and no result: no marker then.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null) {
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(mLatlng);
        options.draggable(false);//设置Marker不可拖动
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tech_location)));

        RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
        // Only a successful result updates proName, which is the value saveLatLng uploads.
        proName = regeocodeAddress.getProvince();
        regeocodeAddress.getCity();
        regeocodeAddress.getDistrict();

        String building = regeocodeAddress.getBuilding();

        // 没有建筑名时取第一个POI的名称
        if (TextUtils.isEmpty(building)) {
            List<PoiItem> pois = regeocodeAddress.getPois();
            // If there is no building name and no POIs, the title stays as getBuilding returned
            // it.
            if (pois != null && pois.size() > 0) {
                building = pois.get(0).getTitle();
            }
        }

        String formatAddress = regeocodeAddress.getFormatAddress();
        options.title(building)
                .snippet(formatAddress);

        MyUtils.log("building::" + building);
        MyUtils.log("formatAddress::" + formatAddress);


        // 将Marker设置为贴地显示，可以双指下拉地图查看效果
        options.setFlat(true);//设置marker平贴地图效果
        //锚点在图标的正下方中点
        options.anchor(0.5f, 1.0f);
        // The reference is kept so the next result can remove exactly this marker.
        marker = aMap.addMarker(options);
        marker.showInfoWindow();// 显示文件标题内容
    }

    /**
     * The PoiSearch callbacks take no action on any result they receive.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


}
