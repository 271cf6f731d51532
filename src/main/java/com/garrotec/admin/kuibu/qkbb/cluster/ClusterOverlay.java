/*
 * Keeps its own copy of the items and listens to the map for camera stops and marker clicks.
 * assignClusters turns the pixel radius into metres using the map's scale. It then puts each
 * visible item into the first cluster whose centre is closer than that, or starts a new cluster.
 * addClusterMarkers replaces every old marker with one marker per cluster, tagged with its Cluster
 * so a click can find the items. Icons are drawn once per item count and cached, and the cache is
 * cleared whenever the renderer changes.
 */
package com.garrotec.admin.kuibu.qkbb.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图点聚合：屏幕上相距不到 clusterSize 像素的点合成一个标记，标记上显示点数。
 * The clusters are built again each time the camera stops moving, from the items inside the
 * visible region. A marker click hands the cluster's items and the current zoom to the listener.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private AMap mAMap;
    /**
     * The constructor copies the items, so later changes to the caller's list are not seen.
     */
    private List<ClusterItem> mClusterItems;
    private List<Cluster> mClusters = new ArrayList<Cluster>();
    private List<Marker> mMarkers = new ArrayList<Marker>();
    /**
     * One icon per cluster size, valid only for the current renderer.
     */
    private Map<Integer, BitmapDescriptor> mIconCache = new HashMap<Integer, BitmapDescriptor>();
    private int mClusterSize;
    private ClusterRender mClusterRender;
    private ClusterClickListener mClusterClickListener;

    /**
     * @param clusterSize 聚合范围，像素
     */
    public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context) {
        mAMap = amap;
        mClusterItems = new ArrayList<ClusterItem>();
        if (clusterItems != null) {
            mClusterItems.addAll(clusterItems);
        }
        mClusterSize = clusterSize;
        amap.addOnCameraChangeListener(this);
        amap.addOnMarkerClickListener(this);
        // Clusters are built once at creation. The map may not be laid out yet, and assignClusters
        // allows for that.
        assignClusters();
    }

    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
        mIconCache.clear();
        // Clearing the cache and re-adding the markers redraws them at once with the new
        // renderer's backgrounds.
        addClusterMarkers();
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        assignClusters();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object object = marker.getObject();
        if (!(object instanceof Cluster)) {
            // Returning false leaves markers that are not clusters to the map's default handling.
            return false;
        }
        if (mClusterClickListener != null) {
            // The listener receives every item in the cluster and the zoom at the moment of the
            // click.
            mClusterClickListener.onClick(marker, ((Cluster) object).items, mAMap.getCameraPosition().zoom);
        }
        // Returning true consumes the click, so the map skips its own marker behaviour.
        return true;
    }

    /*按当前比例尺重新聚合可见范围内的点*/
    private void assignClusters() {
        // Metres per pixel times the pixel radius: at 2 m/px and a clusterSize of 100, items under
        // 200 m from a centre join that cluster.
        float distance = mAMap.getScalePerPixel() * mClusterSize;
        LatLngBounds visibleBounds = null;
        VisibleRegion visibleRegion = mAMap.getProjection() == null ? null : mAMap.getProjection().getVisibleRegion();
        // a map not drawn yet has a region of no extent: it limits nothing then
        if (visibleRegion != null && !visibleRegion.latLngBounds.southwest.equals(visibleRegion.latLngBounds.northeast)) {
            visibleBounds = visibleRegion.latLngBounds;
        }
        mClusters.clear();
        for (ClusterItem item : mClusterItems) {
            LatLng position = item.getPosition();
            // Items outside the view get no cluster and no marker until the camera moves over
            // them.
            if (visibleBounds != null && !visibleBounds.contains(position)) {
                continue;
            }
            Cluster target = null;
            // The item joins the first close-enough cluster in creation order, not the nearest
            // one, and a centre never moves. The result therefore depends on item order.
            for (Cluster cluster : mClusters) {
                if (AMapUtils.calculateLineDistance(cluster.center, position) < distance) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                target = new Cluster(position);
                mClusters.add(target);
            }
            target.items.add(item);
        }
        addClusterMarkers();
    }

    private void addClusterMarkers() {
        // Every old marker is removed before the new ones are added, so no marker from an earlier
        // pass stays on the map.
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
        for (Cluster cluster : mClusters) {
            MarkerOptions options = new MarkerOptions()
                    .position(cluster.center)
                    .anchor(0.5f, 0.5f)
                    .icon(getIcon(cluster.items.size()));
            Marker marker = mAMap.addMarker(options);
            // A null result from addMarker is skipped and not tracked.
            if (marker != null) {
                marker.setObject(cluster);
                mMarkers.add(marker);
            }
        }
    }

    /*聚合点图标：ClusterRender给的背景（没有则画圆），上面写点数*/
    private BitmapDescriptor getIcon(int num) {
        // The count alone is the cache key.
        BitmapDescriptor descriptor = mIconCache.get(num);
        if (descriptor != null) {
            return descriptor;
        }
        String text = String.valueOf(num);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The icon is at least 24 px square, with text 45% of the side: a clusterSize of 10 gives
        // a 24 px side and 10.8 px text.
        int size = Math.max(mClusterSize, 24);
        textPaint.setTextSize(size * 0.45f);
        // A count too wide for the square grows the bitmap to the text width plus 40% of the side.
        size = Math.max(size, (int) (textPaint.measureText(text) + size * 0.4f));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = mClusterRender == null ? null : mClusterRender.getDrawAble(num);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
        } else {
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.WHITE);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);
            // Without a renderer drawable, a white ring surrounds a red fill for several items or
            // a blue fill for a single item.
            circlePaint.setColor(num > 1 ? Color.rgb(229, 57, 53) : Color.rgb(30, 136, 229));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f - size / 12f, circlePaint);
        }
        // Ascent is negative, so subtracting half of descent plus ascent puts the baseline where
        // the glyphs sit vertically centred.
        float baseline = size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, size / 2f, baseline, textPaint);
        descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        mIconCache.put(num, descriptor);
        return descriptor;
    }

    /*一个聚合点：第一个点的位置为中心*/
    private static class Cluster {
        /**
         * The position of the item that started the cluster.
         */
        LatLng center;
        List<ClusterItem> items = new ArrayList<ClusterItem>();

        Cluster(LatLng center) {
            this.center = center;
        }
    }
}
