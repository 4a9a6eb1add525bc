/*
 * Shows a single location on a Baidu map. Coordinates, address and company name come from the
 * parameter map AndroidUtil.getParam_map returns for this activity. The map is centered on the
 * point with a marker and an info window showing the company name, the address and a navigation
 * button. That button opens SelectMapDialog with only the address. The marker bitmap and the map
 * view are released in onDestroy.
 */
package com.lorrera.jianzhi.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.lorrera.jianzhi.widget.SelectMapDialog;

import java.util.HashMap;

/**
 * 查看地图界面
 */
public class LookMapActivity extends BaseActivity implements View.OnClickListener {

    private MapView mMapView;
    private Marker marker;
    private Button save_btn;
    private TextView title_name;
    private ImageView back_btn;
    private String address;
    /**
     * x is passed as latitude and y as longitude when building the LatLng.
     */
    private double x, y;
    private LinearLayout maparea;
    /**
     * Holds the activity's parameters after onCreate; the navigation button then reuses it to hold
     * only the address for the dialog.
     */
    private HashMap<String,String> map = new HashMap<String,String>();
    private String companyName = "";
    private Bitmap bmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_map);
        map = AndroidUtil.getParam_map(this);
        // "map_x" and "map_y" must be present and numeric; a missing value or non-numeric text
        // makes Double.valueOf throw and onCreate fails.
        x = Double.valueOf(map.get("map_x"));
        y = Double.valueOf(map.get("map_y"));
        address = map.get("address");
        companyName = map.get("company_name");
        maparea = (LinearLayout) findViewById(R.id.maparea);
        LatLng point = new LatLng(x, y);
        // The MapView is built in code rather than from the layout, so its first camera position
        // (this point, zoom 20) can be set before it is shown.
        mMapView = new MapView(this, new BaiduMapOptions().mapStatus(
                new MapStatus.Builder().target(point).zoom(20).build()));
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.map_marker_view, null);
        RelativeLayout daohang_area = (RelativeLayout) view.findViewById(R.id.daohang_area);
        // 160 of 255 gives the navigation strip about 63% opacity.
        daohang_area.getBackground().setAlpha(160);
        TextView company_name = (TextView) view.findViewById(R.id.company_name);
        TextView addresstv = (TextView) view.findViewById(R.id.address);
        company_name.setText(companyName);
        addresstv.setText(address);
        Button btn = (Button) view.findViewById(R.id.daohang);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parameters are no longer needed once onCreate has read the coordinates, so the
                // map is emptied and refilled with just the address the dialog receives.
                if(map != null){
                    map.clear();
                }
                map.put("address", address);
                SelectMapDialog dialog = new SelectMapDialog(LookMapActivity.this, map);
                dialog.show();
            }
        });

        maparea.addView(mMapView);
        mMapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Kept in a field so onDestroy can recycle it after the map is gone.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.dituzuobiaox1);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bmp);
        // zIndex 9 draws the marker above lower overlays; the marker can be dragged but no
        // listener reads its new position.
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);
        // Negative y offset places the window above the point by the icon's height plus 20 pixels;
        // for a 60 pixel tall icon the offset is -80, so the window clears the marker.
        InfoWindow w = new InfoWindow(view, point, -(bmp.getHeight() + 20));
        mMapView.getMap().showInfoWindow(w);
        marker = (Marker) (mMapView.getMap().addOverlay(option));
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(address);
        save_btn = (Button) findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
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
        // The MapView was created in code, so it is destroyed here explicitly along with the
        // activity.
        if(mMapView != null) {
            mMapView.onDestroy();
        }
        // The recycled check prevents recycling the same bitmap twice; clearing the field marks it
        // released.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only back_btn is handled; save_btn is registered but its clicks fall through without
        // effect.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
}
