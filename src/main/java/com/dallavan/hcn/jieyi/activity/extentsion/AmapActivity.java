/*
 * Shows hospitals or situation points on a 2D AMap view and hands a chosen point to a navigation
 * app or web page. findView reads the intent into either hosVos or situations plus checkIndex, and
 * onCreate then sets up the map and an info-window adapter for whichever list is filled.
 * Situations are placed straight from their coordinates. For hospitals, GetDataTask first fetches
 * the checked hospital's departments, buildHosIndexMap assigns query slots, and addMarkers starts
 * one asynchronous address search per slot. onPoiSearched turns each answer into a marker and, for
 * the checked hospital, a MapShowModel, opening a list dialog once every search has answered when
 * that hospital has several queries.
 */
package com.dallavan.hcn.jieyi.activity.extentsion;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.app.tanklib.BaseApplication;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.base.BaseActivity;
import com.dallavan.hcn.jieyi.api.HttpApiJieyi;
import com.dallavan.hcn.jieyi.model.HosVo;
import com.dallavan.hcn.jieyi.model.MapShowModel;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDepartment;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiSituation;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.adapter.BaseAdapterHelper;
import com.dallavan.hcn.jieyi.util.adapter.QuickAdapter;
import com.dallavan.hcn.jieyi.view.CommonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高德地图页面，显示医院或地点标记，并可发起导航
 */
public class AmapActivity extends BaseActivity implements AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener {
    private MapView mapView;
    private AMap aMap;
    private String fromType;
    private List<HosVo> hosVos;
    private List<JieyiDepartment> departments;
    private List<JieyiSituation> situations;
    private GetDataTask dataTask;
    /**
     * Position of the caller's chosen entry in hosVos or situations; it picks the hospital whose
     * departments are fetched and is the key passed to getQueriesAt.
     */
    private int checkIndex = 0;

    /**
     * Every query started by searchPoi, in start order; the values in hosQueryIndexes are
     * positions in this list, and findHosIndex looks results up here.
     */
    private List<PoiSearch.Query> poiQueries;
    /**
     * One entry per department marker of the checked hospital, added in onPoiSearched; it feeds
     * the list dialog and the department suffix in info windows and navigation names.
     */
    private List<MapShowModel> mapShowModels;
    private HashMap<Integer, ArrayList<Integer>> hosQueryIndexes;//key为 hosVos的索引，value为poiQueries的索引
    private boolean cameraMoved = false;//地图镜头是否已移动过

    /**
     * Stays null until the first location fix; navigateTo then leaves the start point out of the
     * route request.
     */
    private Location myLocation = null;
    private Marker myLocationMarker;
    private Dialog dialog;
    private View dialogView;
    private QuickAdapter<MapShowModel> mapListAdapter;
    private int searchedCount = 0;// poiQuery查询结果总次数

    /**
     * Must run before the map setup in onCreate, because that setup decides between hospital and
     * situation mode from the lists filled here.
     */
    public void findView() {
        findActionBar();
        actionBar.setTitle("地图");
        actionBar.setBackAction(new BsoftActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }

            @Override
            public void performAction(View view) {
                // The back action reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                closeActivity();
            }
        });

        // Only coarse location is checked; the explanatory dialog requests it with code 13, which
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(AmapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final CommonDialog commonDialog = new CommonDialog(context);
            commonDialog.setTitleText("示例健康将会用到您的定位权限").setMessage("用于地图定位功能")
                    .setHideNegative(true).setPositiveText("知道了").setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    commonDialog.dismiss();
                    ActivityCompat.requestPermissions(AmapActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            13);
                }

                @Override
                public void onNegativeClick() {
                }
            }).show();
        }

        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getStringExtra("from");
            // "appoint" callers pass a serializable list and an int index, while the other callers
            // pass a JSON string and the index as a string.
            if (TextUtils.equals(fromType, "appoint")) {
                hosVos = (ArrayList<HosVo>) intent.getSerializableExtra("data");
                checkIndex = intent.getIntExtra("check", 0);
            } else if (TextUtils.equals(fromType, "situation_map")) {
                situations = JSON.parseArray(intent.getStringExtra("data"), JieyiSituation.class);
                // Integer.parseInt throws NumberFormatException if the "check" extra is missing or
                // not a number.
                checkIndex = Integer.parseInt(intent.getStringExtra("check"));
            } else {
                hosVos = JSON.parseArray(intent.getStringExtra("data"), HosVo.class);
                checkIndex = Integer.parseInt(intent.getStringExtra("check"));
            }
        }

        dialog = new Dialog(AmapActivity.this, R.style.dialog_fullscreen);
        // Each row shows hospital name and department title; the address comes from departments at
        // model.index, so that list must still match the models.
        mapListAdapter = new QuickAdapter<MapShowModel>(AmapActivity.this, R.layout.map_list_item) {
            @Override
            public void convert(BaseAdapterHelper helper, final MapShowModel model) {
                helper.setText(R.id.tv_map_name, model.hosVo.fullName + "(" + model.department.title + ")");
                helper.setText(R.id.tv_map_address, departments.get(model.index).address);
                helper.setOnClickListener(R.id.ll_map, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row closes the dialog, centres the map on that marker at zoom
                        // 14 and opens its info window.
                        dialog.dismiss();
                        aMap.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(model.marker.
                                        getPosition(), 14));
                        model.marker.showInfoWindow();
                    }
                });

            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap);
        findView();

        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs the saved state here; onResume, onPause, onSaveInstanceState and
        // onDestroy forward the rest of the lifecycle to it.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
        }
        aMap.setOnMarkerClickListener(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        UiSettings settings = aMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        myLocationStyle.myLocationType(0);
        // The built-in location indicator is hidden; onMyLocationChange draws its own marker
        // instead.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(this);

        // In hospital mode no marker exists yet: markers appear only as POI search results come
        // back after the department fetch.
        if (hosVos != null && hosVos.size() > 0) {
            aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker marker) {
                    View view = LayoutInflater.from(AmapActivity.this)
                            .inflate(R.layout.layout_child_hospital_point, null);
                    View appointLayout = view.findViewById(R.id.ll_map_appoint);
                    TextView deptName = (TextView) view.findViewById(R.id.appoint_dept);
                    // The object is the HosVo attached in onPoiSearched.
                    final HosVo hosVo = (HosVo) marker.getObject();
                    String deptText = hosVo.fullName;
                    // A department title is appended when a model's marker sits at exactly the
                    // same coordinates, compared as raw doubles.
                    if (mapShowModels != null && mapShowModels.size() > 0) {
                        for (MapShowModel model : mapShowModels) {
                            if (model.marker.getPosition().latitude == marker.getPosition().latitude
                                    && model.marker.getPosition().longitude == marker.getPosition().longitude) {
                                deptText = hosVo.fullName + "(" + departments.get(model.index).title + ")";
                                break;
                            }
                        }
                    }

                    deptName.setText(deptText);
                    appointLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNavigation(AmapActivity.this, myLocation, marker.getPosition().latitude, marker.getPosition().longitude, hosVo.fullName);
                        }
                    });

                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });

            //获取医院科室列表
            dataTask = new GetDataTask();
            dataTask.execute();
        }

        // In situation mode all markers are placed synchronously by addMarkers, with no network
        // step.
        if (situations != null && situations.size() > 0) {
            aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker marker) {
                    View view = LayoutInflater.from(AmapActivity.this)
                            .inflate(R.layout.layout_child_hospital_point, null);
                    View appointLayout = view.findViewById(R.id.ll_map_appoint);
                    TextView deptName = (TextView) view.findViewById(R.id.appoint_dept);
                    // The object is the JieyiSituation attached in addMarkers.
                    final JieyiSituation situation = (JieyiSituation) marker.getObject();
                    String deptText = situation.name;


                    deptName.setText(deptText);
                    appointLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNavigation(AmapActivity.this, myLocation, marker.getPosition().latitude, marker.getPosition().longitude, situation.name);
                        }
                    });

                    return view;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
            addMarkers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(dataTask);
        mapView.onDestroy();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Replaces the previous location marker, so at most one is on the map, and keeps the fix for
     * navigation.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            myLocation = location;
            LogUtil.d("location->", location.getLatitude() + ";" + location.getLongitude());
            if (myLocationMarker != null) {
                myLocationMarker.remove();
                myLocationMarker = null;
            }
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.mylocal))
                    .position(new LatLng(location.getLatitude(), location.getLongitude()));
            myLocationMarker = aMap.addMarker(markerOptions);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * The second argument is the search status code; 1000 is handled as success and any other code
     * takes the early branch below.
     */
    @Override
    public void onPoiSearched(PoiResult result, int i) {
        // A result with any other code still counts toward searchedCount, so the list dialog can
        // open once every query has returned.
        if (i != 1000) {
            searchedCount++;
            // The list dialog opens only when the checked hospital has more than one query and the
            // counter has reached the number of queries started.
            if (mapShowModels != null && getQueriesAt(checkIndex).size() > 1
                    && searchedCount == poiQueries.size()) {
                showMapList();
            }
            return;
        }

        // Returns before searchedCount is incremented, so this answer is not counted toward
        // opening the dialog.
        if (result == null || result.getQuery() == null) {
            return;
        }

        ArrayList<PoiSearch.Query> queries = getQueriesAt(checkIndex);
        searchedCount++;
        List<PoiItem> poiItems = result.getPois();
        if (poiItems != null && poiItems.size() > 0) {
            // Queries ask for one result per page, so only the first POI is used.
            PoiItem poiItem = poiItems.get(0);
            int index = findHosIndex(result.getQuery());
            HosVo hosVo = hosVos.get(index);
            // departIndex is the query's position among the checked hospital's queries, or -1 when
            // the answer belongs to another hospital; that case still gets a marker but no
            // MapShowModel and no camera move. Example: with slots [0] and [1,2,3] and checkIndex
            // 1, the answer to query 2 gives hospital 1 and departIndex 1.
            int departIndex = queries.indexOf(result.getQuery());
            String name = hosVo.fullName;
            // The department title is added only when the hospital was searched per department.
            if ((queries.size() > 1) && (departIndex >= 0)) {
                name += "(" + departments.get(departIndex).title + ")";

            }
            MarkerOptions markerOptions = new MarkerOptions().title(name)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_ty_mzdt))
                    .position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()))
                    .draggable(false);
            Marker marker = aMap.addMarker(markerOptions);
            marker.setObject(hosVo);
            if (departIndex >= 0) {
                // The camera jumps once, to whichever checked-hospital answer arrives first.
                if (!cameraMoved) {
                    cameraMoved = true;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()), 14));
                }
                // With a single query there is no list, so the info window opens right away.
                if (queries.size() == 1) {
                    marker.showInfoWindow();
                }
                if (mapShowModels == null) {
                    mapShowModels = new ArrayList<>();
                }

                MapShowModel model = new MapShowModel();
                model.hosVo = hosVo;
                model.marker = marker;
                model.department = departments.get(departIndex);
                model.index = departIndex;
                mapShowModels.add(model);

            }
        }

        // Several queries mean several candidate markers, so the list dialog lets the user pick
        // one once the last answer is in.
        if (queries.size() > 1) {
            if (searchedCount == poiQueries.size()) {
                showMapList();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 13 is the request made in findView; a denial only shows a toast, and the map still
        // works without a location.
        if (requestCode == 13) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(AmapActivity.this, "您未授予定位权限，无法完成定位功能", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The hospital branch must start searches in the same order and counts that buildHosIndexMap
     * assigned, because results are mapped back to hospitals by their position in poiQueries.
     */
    private void addMarkers() {
        if (hosVos != null && hosVos.size() > 0) {
            for (int i = 0; i < hosVos.size(); i++) {
                HosVo hosVo = hosVos.get(i);

                boolean isAllLocated = allDepartmentsLocated(hosVo);
                if (isAllLocated) {
                    // All departments belong to the checked hospital and have addresses here, so
                    // each one gets its own search.
                    for (JieyiDepartment department : departments) {
                        searchPoi(department.address);
                    }
                } else {
                    searchPoi(hosVo.address);
                }
            }
        } else if (situations != null && situations.size() > 0) {
            List<Marker> markers = new ArrayList<>();
            for (int i = 0; i < situations.size(); i++) {
                JieyiSituation situation = situations.get(i);
                MarkerOptions markerOption = new MarkerOptions()
                        .title(situation.name)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_hldh_hldt))
                        .position(new LatLng(situation.dimension, situation.longitude));
                Marker addMarker = aMap.addMarker(markerOption);
                addMarker.setObject(situation);
                markers.add(addMarker);
            }
            // checkIndex must be a valid situation index, or these get calls throw
            // IndexOutOfBoundsException.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(situations.get(checkIndex).dimension, situations.get(checkIndex).longitude), 14));
            markers.get(checkIndex).showInfoWindow();
        }

    }

    /**
     * Needs buildHosIndexMap to have run and the index to be a key; a missing key yields null and
     * the loop throws NullPointerException.
     */
    private ArrayList<PoiSearch.Query> getQueriesAt(final int index) {
        ArrayList<PoiSearch.Query> queries = new ArrayList<>();
        for (Integer queryIndex : hosQueryIndexes.get(index)) {
            queries.add(poiQueries.get(queryIndex));
        }
        return queries;
    }

    /**
     * Keyword search on the address with no type filter, limited to the fixed city, asking for one
     * result on page 1.
     */
    private void searchPoi(String address) {
        if (poiQueries == null) {
            poiQueries = new ArrayList<>();
        }
        PoiSearch.Query query = new PoiSearch.Query(address, "", "上海市");
        query.setPageSize(1);
        query.setPageNum(1);
        query.setCityLimit(true);
        // The query is recorded before the asynchronous search starts, so its callback can find it
        // in poiQueries; callbacks may arrive in any order.
        poiQueries.add(query);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * Gives each hospital a run of consecutive query slots: one per department when
     * allDepartmentsLocated holds, else one. Example: two hospitals, the second checked with 3
     * located departments, give 0 -> [0] and 1 -> [1, 2, 3].
     */
    private void buildHosIndexMap() {
        if (hosQueryIndexes == null) hosQueryIndexes = new HashMap<>();
        int offset = 0;
        for (int i = 0; i < hosVos.size(); i++) {
            HosVo hosVo = hosVos.get(i);

            boolean isAllLocated = allDepartmentsLocated(hosVo);
            int size = 1;
            if (isAllLocated) {
                size = departments.size();
            }

            ArrayList<Integer> indexList = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                indexList.add(index + offset);
            }
            offset += size;
            hosQueryIndexes.put(i, indexList);
        }
    }

    /**
     * True only when departments is non-empty and every department carries this hospital's orgId
     * as hospitalCode and a non-empty address; null or empty departments give false.
     */
    private boolean allDepartmentsLocated(HosVo hosVo) {
        boolean isAllLocated = true;
        if (departments != null && departments.size() > 0) {
            for (JieyiDepartment department : departments) {
                if (!TextUtils.equals(department.hospitalCode, hosVo.orgId)) {
                    isAllLocated = false;
                    break;
                }

                if (TextUtils.isEmpty(department.address)) {
                    isAllLocated = false;
                    break;
                }
            }
        } else {
            isAllLocated = false;
        }
        return isAllLocated;
    }

    /**
     * Falls back to hospital 0 when no slot list contains the query's position.
     */
    private int findHosIndex(PoiSearch.Query query) {
        int index = 0;
        int queryIndex = poiQueries.indexOf(query);
        for (Map.Entry<Integer, ArrayList<Integer>> entry : hosQueryIndexes.entrySet()) {
            if (entry.getValue().contains(queryIndex)) {
                index = entry.getKey();
                break;
            }
        }
        return index;
    }

    /**
     * Treats the package as installed when its data directory exists.
     */
    public static boolean isAppInstalled(String packagename) {
        return new File("/data/data/" + packagename).exists();
    }

    /**
     * Static accessors let the separate AmapActivity$3 listener read the location and start
     * navigation.
     */
    public static Location getMyLocation(AmapActivity activity) {
        return activity.myLocation;
    }

    public static void openNavigation(AmapActivity activity, Location location, double lat, double lng, String name) {
        activity.navigateTo(location, lat, lng, name);
    }

    /**
     * The destination name gains the department title of the model whose marker sits at exactly
     * these coordinates.
     */
    private void navigateTo(Location location, double lat, double lng, String name) {
        String deptText = name;
        if (mapShowModels != null && mapShowModels.size() > 0) {
            for (MapShowModel model : mapShowModels) {
                if (model.marker.getPosition().latitude == lat
                        && model.marker.getPosition().longitude == lng) {
                    deptText = name + "(" + departments.get(model.index).title + ")";
                    break;
                }
            }
        }
        // With the map app present, a route-planning URI with start, destination and encoded name
        // is opened; otherwise a navigation web URL is opened through a VIEW intent.
        if (isAppInstalled("com.autonavi.minimap")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // The current location is the start point; before the first location fix the map app
            // starts from where it finds itself.
            Uri uri_autonavi = Uri.parse("amapuri://route/plan/?" + (location == null ? "" : "&slat="
                    + location.getLatitude() + "&slon="
                    + location.getLongitude() + "&sname=当前位置") + "&dlat="
                    + lat + "&dlon="
                    + lng + "&dname="
                    + Uri.encode(deptText) + "&dev="
                    + 0 + "&t=" + 0);
            intent.setData(uri_autonavi);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            // The web form lists longitude before latitude in both the from and to values, unlike
            // the separate lat and lon parameters of the app URI.
            intent.setData(Uri.parse("https://uri.amap.com/navigation?" + (location == null ? "" : "from="
                    + location.getLongitude() + ","
                    + location.getLatitude()
                    + ",我的位置&") + "to="
                    + lng + ","
                    + lat + ","
                    + Uri.encode(deptText)
                    + "&mode=car&policy=1&src=example&coordinate=gaode&callnative=0"));
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        }
    }

    /**
     * The view is inflated anew on each call and sized to the full screen width from
     * BaseApplication, then filled with the current mapShowModels.
     */
    public void showMapList() {
        dialogView = LayoutInflater.from(AmapActivity.this).inflate(R.layout.dialog_map_list, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(BaseApplication.getWidthPixels(), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(dialogView, layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        ListView list = (ListView) dialogView.findViewById(R.id.map_list);
        list.setAdapter(mapListAdapter);
        mapListAdapter.replaceAll(mapShowModels);
        dialog.show();
    }

    /*====数据源获取===*/
    private class GetDataTask extends AsyncTask<String, Void, ResultModel<List<JieyiDepartment>>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        public ResultModel<List<JieyiDepartment>> doInBackground(String... params) {
            // Without an orgId no request is made; a bare success result is returned, so the
            // hospitals are still searched, each by its own address.
            if (TextUtils.isEmpty(hosVos.get(checkIndex).orgId)) {
                ResultModel<List<JieyiDepartment>> result = new ResultModel<>();
                result.statue = 1;
                return result;
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("hospitalCode", hosVos.get(checkIndex).orgId);
            // Requests the "schedule/departments" list with the hospital code as parameter.
            return HttpApiJieyi.requestMapModelWithCls(context, JieyiDepartment.class, "schedule/departments", map);
        }

        @Override
        public void onPostExecute(ResultModel<List<JieyiDepartment>> result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // A null result ends the task with no markers and no message.
            if (result != null) {
                if (result.statue == 1) {
                    // An empty list leaves departments untouched, null on the first run, so each
                    // hospital then gets a single address search.
                    if (result.list != null && result.list.size() > 0) {
                        if (departments == null) {
                            departments = new ArrayList<>();
                        } else {
                            departments.clear();
                        }

                        // Only top-level departments, with no parentID and a non-empty code, are
                        // kept.
                        for (JieyiDepartment department : result.list) {
                            if (StringUtil.isEmpty(department.parentID)
                                    && !StringUtil.isEmpty(department.code)) {
                                departments.add(department);
                            }
                        }
                    }
                    // The index map must exist before addMarkers, because search callbacks read
                    // it.
                    buildHosIndexMap();
                    addMarkers();
                } else {
                    if (!TextUtils.isEmpty(result.message)) showToast(result.message);
                }
            }
        }
    }
}
