/*
 * Shows one fixed destination on an AMap map and offers navigation to it in an external map app.
 * initViews reads the coordinates and two address lines from intent extras, pins the marker and
 * connects the navigate button to SelectGoMapDialog. The class also acts as the map's location
 * source: activate and deactivate start and stop a device fix, and onLocationChanged draws it
 * once. onMapListItemClick reverse-geocodes a tip, and its callback redraws a single search
 * marker. The MapView's lifecycle calls are forwarded from the matching activity callbacks.
 */
package cn.selbelor.hongtaiyang.technician.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.technician.R;
import cn.selbelor.hongtaiyang.technician.adapter.WindowAdapter;
import cn.selbelor.hongtaiyang.technician.dialog.SelectGoMapDialog;
import cn.selbelor.hongtaiyang.technician.domain.MessageEvent;
import cn.selbelor.hongtaiyang.technician.framework.BaseActivity;
import cn.selbelor.hongtaiyang.technician.framework.DialogCallback;
import cn.selbelor.hongtaiyang.technician.utils.AtyUtils;
import cn.selbelor.hongtaiyang.technician.utils.MapUtils;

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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowLocationMapActivity extends BaseActivity implements LocationSource, AMapLocationListener,
        PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {

    /**
     * Set by the map in activate and cleared in deactivate. onLocationChanged draws nothing while
     * it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed in deactivate or onDestroy. It is null while no
     * location run exists.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private MapView mMap;
    private AMap aMap;

    private PoiSearch.Query query;
    private GeocodeSearch geocoderSearch;
    /**
     * Marker placed by onRegeocodeSearched, kept so the next result can replace it. The initial
     * destination marker from addMarker is not stored here.
     */
    private Marker marker;
    /**
     * Point of the latest search. onRegeocodeSearched places its marker here, because the geocode
     * result itself is not used for the position.
     */
    private LatLng mLatlng;

    private TextView tv_address;
    private TextView tv_road;
    /**
     * Road text from the intent. It is joined with addaddress to form the destination name passed
     * to either navigation app.
     */
    private String locate;

    private String addaddress;

    @Override
    public void onCreateThisActivity() {
        setContentView(View.inflate(mActivity, R.layout.activity_map_location, null));
        setTitlePadding();

        // Paired with the unregister in onDestroy. EventBus refuses to register a class without an
        // @Subscribe method, and onGetTip is that method.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTip(MessageEvent messageEvent) {
        int type = messageEvent.type;

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        mMap = (MapView) findViewById(R.id.map);
        aMap = mMap.getMap();
        MapUtils.lanDian(aMap);
        // If construction throws, geocoderSearch stays null and the exception is only printed.
        try {
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        aMap.setInfoWindowAdapter(new WindowAdapter(this));
        aMap.setOnInfoWindowClickListener(new WindowAdapter(this));
        aMap.setOnMarkerClickListener(new WindowAdapter(this));

        Intent intent = getIntent();
        // Missing extras default to 0.0, which centres the camera and the marker on latitude 0,
        // longitude 0.
        final double lat = intent.getDoubleExtra("lat", 0.0);
        final double lng = intent.getDoubleExtra("lng", 0.0);
        // The centre is animated and the zoom is set to 16 separately. addMarker then pins the
        // same point.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        addMarker(new LatLng(lat, lng));
        findViewById(R.id.iv_togo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectGoMapDialog(mActivity, new DialogCallback() {
                    @Override
                    public void onCallBack(int position, Object... value) {
                        // Choice 0 opens Baidu Map, which uses BD-09 coordinates, so the AMap
                        // GCJ-02 point is converted first. Choice 1 opens the Gaode app with the
                        // raw coordinates.
                        if (position == 0) {
                            LatLng latLng = new LatLng(lat, lng);
                            latLng = AtyUtils.GCJ02ToBD09(latLng);
                            AtyUtils.openBaiduMap(mActivity, latLng.latitude, latLng.longitude, locate + addaddress);
                        } else if (position == 1) {
                            AtyUtils.openGaoDeMap(mActivity, lat, lng, locate + addaddress);
                        }
                    }
                }).showDialog();
            }
        });
        tv_address = (TextView) findViewById(R.id.tv_address);
        addaddress = getIntent().getStringExtra("address");
        tv_address.setText(addaddress);
        tv_road = (TextView) findViewById(R.id.tv_road);
        locate = getIntent().getStringExtra("locate");
        tv_road.setText(locate);
    }

    /**
     * Pins a flat, non-draggable marker with the tech_location icon. The returned Marker is
     * discarded, so here only aMap.clear() in onLocationChanged removes it.
     */
    private void addMarker(LatLng latlng) {
        MarkerOptions markOptiopns = new MarkerOptions();
        markOptiopns.position(latlng);
        markOptiopns.draggable(false);//设置Marker不可拖动
        markOptiopns.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tech_location)));
        markOptiopns.setFlat(true);//设置marker平贴地图效果
        aMap.addMarker(markOptiopns);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMap is only assigned in initViews, so this call relies on super.onCreate having run
        // initViews. It must stay after the super call.
        mMap.onCreate(savedInstanceState);

    }

    @Override
    public void onPoiItemSearched(PoiItem p, int rCode) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    public void getQueryData(String data) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching the activity while it is being destroyed.
        // The location client is destroyed as well if activate created one that deactivate has not
        // already cleared.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        mMap.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The map calls this as the LocationSource. The client is built only once, set to
        // high-accuracy mode and started, with the zoom fixed at 16 before the first fix. Setup
        // exceptions are only printed.
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(this);
                mLocationOption = new AMapLocationClientOption();
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                mlocationClient.setLocationListener(this);
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mlocationClient.setLocationOption(mLocationOption);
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
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Clearing the reference after destroying the client lets a later activate build a new
        // one.
        mlocationClient = null;
    }

    /**
     * 定位结果回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Clearing removes every marker, including the destination pinned by addMarker and the
        // search marker, before the device position is drawn.
        aMap.clear();
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                BitmapDescriptor des = BitmapDescriptorFactory.fromResource(R.mipmap.tech_location);

                LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

                aMap.addMarker(new MarkerOptions().position(location).icon(des).title(amapLocation.getAddress())
                        .snippet(amapLocation.getCity() + amapLocation.getCountry() + amapLocation.getStreet() + amapLocation.getStreetNum())).showInfoWindow();
                // Location stops after the first successful fix, so the map shows a single
                // snapshot instead of tracking. On a failed fix the client keeps running and the
                // error is only logged.
                mlocationClient.stopLocation();
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 移动到提示点并根据其经纬度获取地址
     */
    public void onMapListItemClick(Tip tip) {
        // A tip brings no marker of its own. The camera moves, and the reverse-geocode callback
        // places the marker.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude())));
        search(new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude()));
    }

    /**
     * 根据中心点获取地址
     */
    private void search(LatLng latLng) {
        mLatlng = latLng;
        // Search radius of 200 metres in AMAP coordinates. The answer arrives asynchronously in
        // onRegeocodeSearched, which reads mLatlng set just above.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 根据中心点获取地址回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // result and rCode are ignored, so a marker is placed at mLatlng even when the lookup
        // failed. The previous search marker is removed first, so at most one remains.
        if (marker != null) {
            marker.remove();
        }
        MarkerOptions markOptiopns = new MarkerOptions();
        markOptiopns.position(mLatlng);
        markOptiopns.draggable(false);//设置Marker不可拖动
        markOptiopns.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tech_location)));
        markOptiopns.setFlat(true);//设置marker平贴地图效果
        marker = aMap.addMarker(markOptiopns);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
