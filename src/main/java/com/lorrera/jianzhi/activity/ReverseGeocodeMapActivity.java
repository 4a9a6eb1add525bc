/*
 * Turns an address passed in the launch parameters into coordinates and shows it on a Baidu map
 * with a marker and an info window. onCreate starts BaiduMapUtil.reverseGeocode with the handler,
 * whose RECODE_BAIDU_LOCATION message carries a JSON reply; on success the handler stores
 * longitude and latitude and calls initMap. initMap builds the MapView in code, adds it to
 * maparea, and attaches the marker bitmap and an info window whose button opens SelectMapDialog.
 * mMapView and bmp stay null until that succeeds, and onDestroy releases them only if set.
 */
package com.lorrera.jianzhi.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.AndroidUtil;
import com.lorrera.jianzhi.util.BaiduMapUtil;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.widget.SelectMapDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前缀地址转化成坐标后再显示在地图上
 * 
 * **/

public class ReverseGeocodeMapActivity extends BaseActivity implements
        View.OnClickListener {
    private MapView mMapView;
    private Marker marker;
    private double latitude; // 纬度
    private double longitude; // 经度
    private String address;
    /**
     * Holds the launch parameters, then is reused as the argument for SelectMapDialog.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private String companyName = "";
    private LinearLayout maparea;
    private Button save_btn;
    private ImageView back_btn;
    private TextView title_name;
    /**
     * Kept as a field so onDestroy can recycle the marker image.
     */
    private Bitmap bmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_map);
        map = AndroidUtil.getParam_map(this);

        address = map.get("address");
        companyName = map.get("companyName");

        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        // The title bar shows the address itself, before any lookup result.
        title_name.setText(address);
        save_btn = (Button) findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
        maparea = (LinearLayout) findViewById(R.id.maparea);

        // This dialog is closed only by the handler, when a RECODE_BAIDU_LOCATION message arrives.
        showProgressDialog(this, "获取中...");
        new BaiduMapUtil().reverseGeocode(address, handler);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMapView is null when the lookup failed or had not answered yet.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;

        default:
            break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) { // 此方法在ui线程运行
            // Messages with other what values are ignored and do not close the dialog.
            if (msg.what == ConstantCode.RECODE_BAIDU_LOCATION) {  //经纬度
                String result = msg.getData().getString("result");
                System.out.println("result--" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // The reply is expected as {success, result:{longitude, latitude}} with the
                    // coordinates as strings; when success is false no map is built but the dialog
                    // still closes.
                    if (obj.getBoolean("success")) {
                        longitude = Double.valueOf(obj.getJSONObject("result")
                                .getString("longitude"));
                        latitude = Double.valueOf(obj.getJSONObject("result")
                                .getString("latitude"));
                        initMap();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse error too, since the catch does not return.
                dimiss();  //取消dialog

            }
        }
    };

    // 初始化百度地图
    private void initMap() {

        // LatLng takes latitude first.
        LatLng point = new LatLng(latitude, longitude);

        // The MapView is created in code with its start state and added to maparea further down,
        // so no map exists on screen until a lookup succeeds.
        mMapView = new MapView(this, new BaiduMapOptions().mapStatus(
                new MapStatus.Builder().target(point).zoom(20).build()));
        // 加载一个视图
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.map_marker_view, null);
        RelativeLayout daohang_area = (RelativeLayout) view
                .findViewById(R.id.daohang_area);
        // 160 of 255 leaves the navigation area about 63 percent opaque.
        daohang_area.getBackground().setAlpha(160);// 0~255透明度值
        TextView company_name = (TextView) view.findViewById(R.id.company_name);
        TextView addresstv = (TextView) view.findViewById(R.id.address);
        company_name.setText(companyName);
        addresstv.setText(address);
        Button btn = (Button) view.findViewById(R.id.daohang);
        btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing first passes SelectMapDialog only the address key.
                if (map != null) {
                    map.clear();
                }
                map.put("address", address);
                SelectMapDialog dialog = new SelectMapDialog(
                        ReverseGeocodeMapActivity.this, map);
                dialog.show();
            }

        });

        maparea.addView(mMapView);

        mMapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);

        bmp = BitmapFactory.decodeResource(ReverseGeocodeMapActivity.this
                .getResources(), R.drawable.dituzuobiaox1);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bmp);

        OverlayOptions option = new MarkerOptions().position(point)
                .icon(bitmap).zIndex(9).draggable(true);
        // 在坐标上方显示信息窗口
        InfoWindow infoWindow = new InfoWindow(view, point, -(bmp.getHeight() + 20));
        mMapView.getMap().showInfoWindow(infoWindow);
        // addOverlay returns an Overlay that is cast to Marker, since MarkerOptions were passed.
        marker = (Marker) (mMapView.getMap().addOverlay(option));

    }

}
