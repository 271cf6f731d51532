package com.garrotec.admin.kuibu.publish;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * What the device and AMap's services give the app under Robolectric, handed in by the test: the
 * location fix, the picture the camera takes, the clip the recorder writes, the rendered map and
 * the address AMap finds for a point.
 */
public final class Device {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Device() {
    }

    /** Hands a fix to every location client that is running, as the GPS would. */
    public static void fix(double latitude, double longitude) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setErrorCode(0);
        location.setCountry("");
        for (Location client : new ArrayList<>(Location.running)) {
            if (client.once) {
                Location.running.remove(client);
            }
            client.listener.onLocationChanged(location);
        }
    }

    /** The address AMap's reverse geocoding answers from now on. */
    public static void place(String province, String city, String district, String street) {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setProvince(province);
        address.setCity(city);
        address.setDistrict(district);
        address.setNeighborhood("");
        StreetNumber number = new StreetNumber();
        number.setStreet(street);
        number.setNumber("1号");
        address.setStreetNumber(number);
        Geocoder.address = address;
    }

    /** The JPEG bytes the camera gives for its next pictures. */
    public static void picture(byte[] jpeg) {
        Lens.picture = jpeg;
    }

    /** The bytes a recording writes, and the first frame a video recording shows. */
    public static void clip(byte[] bytes, Bitmap firstFrame) {
        Recorder.clip = bytes;
        Recorder.firstFrame = firstFrame;
    }

    /** True while a location client waits for a fix. */
    public static boolean locating() {
        return !Location.running.isEmpty();
    }

    /** Forgets what the last test handed in and what its screens left. */
    public static void reset() {
        Location.running.clear();
        Map.click = null;
        Map.drag = null;
        Map.marker = null;
        Geocoder.address = null;
        Media.added.clear();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
    }

    /** A tap on the map of the screen shown last. */
    public static void tapMap(LatLng point) {
        Map.click.onMapClick(point);
    }

    /** The user drags the marker added last to this point and lets go. */
    public static void dragMarker(LatLng to) {
        Map.marker.setPosition(to);
        Map.drag.onMarkerDragEnd(Map.marker);
    }

    /** AMapLocationClient: it runs from startLocation to stopLocation and gets its fixes from {@link #fix}. */
    @Implements(AMapLocationClient.class)
    public static class Location {
        static final List<Location> running = new ArrayList<>();
        AMapLocationListener listener;
        boolean once;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
            once = option.isOnceLocation();
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void startLocation() {
            if (listener != null && !running.contains(this)) {
                running.add(this);
            }
        }

        @Implementation
        protected void stopLocation() {
            running.remove(this);
        }

        @Implementation
        protected void onDestroy() {
            running.remove(this);
        }

    }

    /** AMap's map, rendered: it is loaded at once, takes taps from {@link #tapMap} and gives a plain screenshot. */
    @Implements(AMap.class)
    public static class Map {
        static AMap.OnMapClickListener click;
        static AMap.OnMarkerDragListener drag;
        static Marker marker;
        @RealObject
        AMap map;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            marker = reflector(MapReflector.class, map).addMarker(options);
            return marker;
        }

        @Implementation
        protected void setOnMapLoadedListener(final AMap.OnMapLoadedListener listener) {
            MAIN.post(listener::onMapLoaded);
        }

        @Implementation
        protected void setOnMapClickListener(AMap.OnMapClickListener listener) {
            click = listener;
        }

        @Implementation
        protected void setOnMarkerDragListener(AMap.OnMarkerDragListener listener) {
            drag = listener;
        }

        @Implementation
        protected void getMapScreenShot(final AMap.OnMapScreenShotListener listener) {
            MAIN.post(() -> {
                Bitmap map = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
                map.eraseColor(0xFFDDE8D0);
                listener.onMapScreenShot(map, 1);
            });
        }

    }

    @ForType(AMap.class)
    interface MapReflector {
        @Direct
        Marker addMarker(MarkerOptions options);
    }

    /** The device's media store, which keeps the file paths an app of targetSdk 22 gives it; it keeps what is added. */
    public static class Media extends ContentProvider {
        static final List<ContentValues> added = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            added.add(values);
            return ContentUris.withAppendedId(uri, added.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** AMap's reverse geocoding service: it answers with the address of {@link #place}. */
    @Implements(GeocodeSearch.class)
    public static class Geocoder {
        static RegeocodeAddress address;
        private GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void getFromLocationAsyn(final RegeocodeQuery query) {
            MAIN.post(() -> listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000));
        }

    }

    /** The camera: a picture is the bytes of {@link #picture}, handed over a moment after the shutter. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        static byte[] picture = new byte[0];
        @RealObject
        Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                MAIN.post(() -> jpeg.onPictureTaken(picture, camera));
            }
        }
    }

    /** The recorder: when it stops, its output file holds the bytes of {@link #clip}. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        static byte[] clip = new byte[0];
        static Bitmap firstFrame;

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(clip);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (firstFrame != null) {
                ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, firstFrame);
            }
        }
    }
}
