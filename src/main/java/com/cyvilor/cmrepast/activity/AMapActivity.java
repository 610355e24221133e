/*
 * Lets the user pick a place on a 2D map and hands it to script through the static jsCallback.
 * initMap registers this activity as the map's location source and camera listener, so the map
 * calls activate, which requests a single location fix. That fix centres the camera and starts a
 * nearby POI search. A keyword search first finds a POI to move to, then runs a nearby search
 * around it. Whenever the camera finishes moving, the list is refilled around the new centre.
 * currentPage, mLatLonPoint and isSearchType are shared across these callbacks and decide how
 * onPoiSearched treats each result; tapping a row returns the place as JSON and closes the
 * activity.
 */
package com.cyvilor.cmrepast.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvilor.cmrepast.R;
import com.cyvilor.weex.base.WXBaseActivity;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图
 */
public class AMapActivity extends WXBaseActivity implements LocationSource,
        View.OnClickListener, AMapLocationListener, PoiSearch.OnPoiSearchListener, TextView.OnEditorActionListener, BaseQuickAdapter.OnItemClickListener, AMap.OnCameraChangeListener {

    private MapView mapView;
    private AMap mAMap;
    /**
     * Set by the map in activate and cleared in deactivate; onLocationChanged forwards each
     * successful fix to it so the map's location layer is drawn.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate; while it is null, the locate button does nothing.
     */
    private AMapLocationClient mapLocationClient;
    private AMapLocationClientOption mapLocationClientOption;
    private ImageView ivBack,ivSearch,ivCenter,ivClear;
    private FrameLayout flLocation;
    private AutoCompleteTextView editQuery;
    private RecyclerView mRecyclerView;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    /**
     * The adapter displays this list directly: onPoiSearched clears it or appends to it, and
     * onItemClick reads it by row position.
     */
    private ArrayList<PoiItem> mPois;
    private ArrayList<String> mTips;
    private BaseQuickAdapter mAdapter;
    /**
     * One-based page number sent with nearby searches. It is reset to 1 for each new centre and
     * increased by load-more, e.g. the first scroll to the end after page 1 requests page 2.
     */
    private int currentPage = 1;
    //定位经纬度
    private LatLonPoint latLonPoint;
    //地图相机移动，获取的中心点
    private LatLonPoint mLatLonPoint;
    private List<Tip> lists;
    /**
     * Static, so it must be assigned before a row is tapped, because onItemClick invokes it
     * directly.
     */
    public static JSCallback jsCallback;
    /**
     * False while a keyword result is pending, which only locates a new centre; true when results
     * should fill the list.
     */
    private boolean isSearchType = false;
    private GeocodeSearch geocoderSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        bindViews();
        // The views must be bound before this call, and MapView must receive onCreate before
        // initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        initView();
        initListener();
        initMap();
    }

    private void bindViews() {
        ivBack = findViewById(R.id.img_back);
        ivSearch = findViewById(R.id.img_search);
        ivCenter = findViewById(R.id.iv_center);
        ivClear = findViewById(R.id.img_close);
        editQuery = findViewById(R.id.edit_query);
        mapView = findViewById(R.id.mapview);
        flLocation = findViewById(R.id.frame_location);
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        flLocation.setOnClickListener(this);
    }

    private void initMap() {
        if (mAMap == null) {
            mAMap = mapView.getMap();
        }
        UiSettings settings = mAMap.getUiSettings();
        //设置高德地图默认的定位按钮不显示
        settings.setMyLocationButtonEnabled(false);
        //地图缩放比例
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        //设置定位监听
        mAMap.setLocationSource(this);
        //设置缩放按钮是否显示
        settings.setZoomControlsEnabled(false);
        //禁止地图缩放手势
        settings.setZoomGesturesEnabled(false);

        MyLocationStyle locationStyle = new MyLocationStyle();
        //定位蓝点的样式
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        locationStyle.strokeWidth(0);
        mAMap.setMyLocationStyle(locationStyle);
        //设置定位图层
        mAMap.setMyLocationEnabled(true);
        // Every finished camera move triggers a fresh nearby search in onCameraChangeFinish.
        mAMap.setOnCameraChangeListener(this);
    }

    private void initView() {
        //搜索提示列表
        lists = new ArrayList<>();
        lists.clear();
        //初始化列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPois = new ArrayList<>();
        // Each row shows a POI's title and snippet; because the adapter holds mPois itself, list
        // changes appear after notifyDataSetChanged.
        mAdapter = new BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.view_item, mPois) {
            @Override
            protected void convert(BaseViewHolder helper, PoiItem item) {
                TextView address = helper.getView(R.id.txt_address);
                TextView title = helper.getView(R.id.txt_title);
                title.setText(item.getTitle());
                address.setText(item.getSnippet());
            }
        };
        mAdapter.setEnableLoadMore(true);
        // Load-more asks for the next page around the current centre; onPoiSearched appends the
        // result because currentPage is then above 1.
        mAdapter.setOnLoadMoreListener(()->{
            currentPage ++;
            doSearchQuery(mLatLonPoint);
        },mRecyclerView);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        //检索提示
        mTips = new ArrayList<>();
        mTips.clear();
        editQuery.setThreshold(1);
        // The keyboard's search action starts the same keyword search as the search icon.
        editQuery.setOnEditorActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs these lifecycle calls forwarded to it to manage its drawing and resources.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mapLocationClient == null) {
            mapLocationClient = new AMapLocationClient(getApplicationContext());
            mapLocationClientOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mapLocationClientOption.setLocationMode(AMapLocationClientOption
                    .AMapLocationMode.Hight_Accuracy);
            //设置是否需要返回地址信息
            mapLocationClientOption.setNeedAddress(true);
            //设置是否只定位一次
            mapLocationClientOption.setOnceLocation(true);
            //设置是否强制刷新WIFI
            mapLocationClientOption.setWifiActiveScan(true);
            //设置是否允许模拟软件Mock位置结果，不允许模拟
            mapLocationClientOption.setMockEnable(false);
            //设置定位间隔,单位毫秒
            mapLocationClientOption.setInterval(2000);
            //设置定位参数
            mapLocationClient.setLocationOption(mapLocationClientOption);
            mapLocationClient.setLocationListener(this);
            // In once-location mode this yields one fix; the locate button calls startLocation
            // again to get another.
            mapLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The client is stopped, destroyed and dropped, so a later activate builds a new one.
        mListener = null;
        if (mapLocationClient != null) {
            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
        }
        mapLocationClient = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_search:
                search();
                break;
            case R.id.frame_location:
                if (mapLocationClient != null) {
                    mapLocationClient.startLocation();
                }
                break;
            case R.id.img_close:
                editQuery.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 means success; any other code is only logged, and the camera and list
            // stay as they are.
            if (aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);
                // The point is created on the first fix and updated in place afterwards; because
                // mLatLonPoint is assigned this same object below, both fields change together.
                if (latLonPoint == null){
                    latLonPoint = new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                }else {
                    latLonPoint.setLatitude(aMapLocation.getLatitude());
                    latLonPoint.setLongitude(aMapLocation.getLongitude());
                }

                //中心点动画
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude()),18,30,0));
                mAMap.animateCamera(cameraUpdate);

                //设置当前页
                currentPage = 1;
                //设置中心点
                mLatLonPoint = latLonPoint;
                //附近poi
                doSearchQuery(latLonPoint);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.i("erro info：", aMapLocation.getErrorCode() + "---" + aMapLocation.getErrorInfo());
            }
        }
        // The list is shown even when the fix failed or was null.
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void search(){
        //隐藏键盘
        hideKeyboard();
        String keyWord = editQuery.getText().toString();
        // Empty text only shows a prompt and starts no search.
        if (TextUtils.isEmpty(keyWord)) {
            Toast.makeText(getApplicationContext(), "请输入要搜索的地址", Toast.LENGTH_LONG).show();
            return;
        }
        // False marks the coming result as a locator, so onPoiSearched moves the map to it instead
        // of listing it.
        isSearchType = false;
        doSearchQuery(keyWord);
    }
    /**
     * 根据经纬度 获取附近poi
     */
    private void doSearchQuery(LatLonPoint latLonPoint) {
        // An empty keyword and category, combined with the 1000 m bound set below, match any POI
        // around the point, ten per page of currentPage.
        query = new PoiSearch.Query("", "", "");
        query.setPageSize(10);
        query.setPageNum(currentPage);
        poiSearch = new PoiSearch(AMapActivity.this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000));
        poiSearch.setOnPoiSearchListener(this);
        // Results arrive asynchronously in onPoiSearched; each call replaces query and poiSearch,
        // so the fields always refer to the latest search.
        poiSearch.searchPOIAsyn();
    }
    /**
     * 根据关键字 搜索poi
     */
    private void doSearchQuery(String keyWord) {
        // Unlike the nearby search, this one sets no bound, and it fetches only the first ten
        // matches.
        query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(10);
        query.setPageNum(1);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }
    /**
     * poi 返回数据
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        // A null result (a failed search) still ends a pending load-more.
        if (poiResult == null) {
            mAdapter.loadMoreComplete();
            return;
        }else {
            ArrayList<PoiItem> pois = poiResult.getPois();
            // A missing or empty POI list counts as no result.
            boolean isSuccess = pois != null && pois.size() > 0;
            if (isSearchType){
                mAdapter.loadMoreComplete();
                // Page 1 replaces the list, and later pages append to it.
                if (currentPage == 1) {
                    mPois.clear();
                    // A new place or search pages again.
                    mAdapter.setEnableLoadMore(true);
                } else {
                    // For example, an empty page 3 shows a notice and turns load-more off.
                    if (!isSuccess) {
                        Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
                        // Paging stays off until the next page 1.
                        mAdapter.setEnableLoadMore(false);
                    }
                }
                if (isSuccess) mPois.addAll(pois);
                mAdapter.notifyDataSetChanged();
            }else {
                // A keyword search that finds nothing stops here and leaves isSearchType false.
                if (isSuccess){
                    for (int j = 0; j < pois.size(); j++) {
                        LatLonPoint latLonPoint = pois.get(j).getLatLonPoint();
                        // POIs without coordinates, or with a zero latitude or longitude, are
                        // skipped; if every POI is skipped, mLatLonPoint keeps its previous value.
                        if (latLonPoint!=null && latLonPoint.getLatitude() != 0 && latLonPoint.getLongitude() != 0){
                            mLatLonPoint = latLonPoint;
                            break;
                        }
                    }
                    //中心点动画
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLatLonPoint.getLatitude(),mLatLonPoint.getLongitude()),18,30,0));
                    mAMap.animateCamera(cameraUpdate);
                    //设置当前页
                    currentPage = 1;
                    isSearchType = true;
                    // This second search lists the POIs around the found place and, with
                    // isSearchType now true, takes the list branch.
                    doSearchQuery(mLatLonPoint);
                }
            }

        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        Toast.makeText(this,poiItem.toString(),Toast.LENGTH_SHORT).show();
    }

    /**
     * 软键盘监听
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false also lets the editor run its default handling for the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            search();
        }
        return false;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position matches the index in mPois because the adapter was built on that list.
        PoiItem item = mPois.get(position);
        //中心点动画
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude()),18,30,0));
        mAMap.animateCamera(cameraUpdate);
        //返回数据
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude",item.getLatLonPoint().getLatitude());
            obj.put("longitude",item.getLatLonPoint().getLongitude());
            obj.put("province",item.getProvinceName());
            obj.put("city",item.getCityName());
            obj.put("area",item.getAdName());
            obj.put("address",item.getTitle());
            obj.put("detailAddress",item.getSnippet());//详情地址
            // The JSON is sent as a string; a JSONException skips the callback, but the activity
            // still closes below.
            jsCallback.invoke(obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //平移动画
        translate();
        LatLng latLng = cameraPosition.target;
        currentPage = 1;
        // A finished camera move restarts paging at page 1 around the new centre and switches to
        // list mode.
        mLatLonPoint = new LatLonPoint(latLng.latitude,latLng.longitude);
        isSearchType = true;
        doSearchQuery(mLatLonPoint);
    }

    public void translate(){
        // Moves the centre marker 20 px up over 500 ms; with one repeat in the default restart
        // mode, the movement plays twice.
        TranslateAnimation ta = new TranslateAnimation(0,0,0,-20f);
        ta.setDuration(500);
        ta.setRepeatCount(1);
        ivCenter.setAnimation(ta);
        ivCenter.startAnimation(ta);
    }
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editQuery.getWindowToken(), 0);
        }
    }
}
