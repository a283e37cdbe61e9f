/*
 * Shows a map with one marker for each MapParams passed in the "params" extra and, once the map
 * has loaded, centers on the first of them at zoom 15. The static startMapActivity overloads
 * collect the params into an ArrayList extra and start the activity in a new task, so a
 * non-activity context can launch it. The MapView's lifecycle methods are forwarded from the
 * activity's own.
 */
package com.velmevik.meiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.app.meiye.library.view.TitleBar;
import com.velmevik.meiye.R;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.ArrayList;

public class MapActivity extends com.tencent.tencentmap.mapsdk.map.MapActivity {
	private MapView mapview;
	private TitleBar titleBar;

	public static void startMapActivity(Context context, MeiYeMapActivity.MapParams... params) {
		// Null or empty input shows a toast and starts nothing; only this overload checks, while
		// the ArrayList overload passes its list as given.
		if (params == null || params.length < 1) {
			Toast.makeText(context, "暂无地图数据", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<MeiYeMapActivity.MapParams> realParams = new ArrayList<MeiYeMapActivity.MapParams>();
		for (MeiYeMapActivity.MapParams p : params) {
			realParams.add(p);
		}
		startMapActivity(context, realParams);
	}

	public static void startMapActivity(Context context, ArrayList<MeiYeMapActivity.MapParams> params) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.putParcelableArrayListExtra("params", params);
		// NEW_TASK lets a context that is not an Activity start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBackEnable(this, true);
		titleBar.setTitle("地图");
		mapview = (MapView) findViewById(R.id.map_view);
		// The MapView needs the activity's lifecycle calls; this one and the overrides below
		// forward them.
		mapview.onCreate(savedInstanceState);
		final ArrayList<MeiYeMapActivity.MapParams> paramses = getIntent().getParcelableArrayListExtra("params");
		for (MeiYeMapActivity.MapParams param : paramses) {
			LatLng position = new LatLng(param.lat, param.lng);
			// Each marker is centered on its point, titled with the address, draggable, and shows
			// its info window at once.
			final Marker markerFix = mapview.getMap().addMarker(
					new MarkerOptions().position(position).title(param.addr).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.defaultMarker()).draggable(true));
			markerFix.showInfoWindow();
		}
		mapview.getMap().setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// The camera goes to the first parameter's point, so the list must hold at least
				// one entry.
				MeiYeMapActivity.MapParams param = paramses.get(0);
				LatLng latlng = new LatLng(param.lat, param.lng);
				mapview.getMap().setZoom(15);
				mapview.getMap().animateTo(latlng);
			}
		});
	}

	@Override
	protected void onDestroy() {
		mapview.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapview.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		mapview.onStop();
		super.onStop();
	}
}
