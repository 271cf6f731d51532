package com.garrotec.admin.kuibu.graffiti;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the map engine does on a device and not under Robolectric (it draws nothing here): it
 * tells the map's listeners that the map has loaded and that a marker was tapped. The listeners
 * and the markers are found by type in what the AMap keeps. It also gives the phone a compass.
 */
public final class MapHand {

    private MapHand() {
    }

    /** Gives the phone a compass, the sensor the maps turn by; a map registers for it as it opens. */
    public static ShadowSensorManager compass() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        return sensors;
    }

    static void loaded(AMap map) {
        for (AMap.OnMapLoadedListener listener : find(map, AMap.OnMapLoadedListener.class)) {
            listener.onMapLoaded();
        }
    }

    static void click(AMap map, LatLng where) {
        for (AMap.OnMapClickListener listener : find(map, AMap.OnMapClickListener.class)) {
            listener.onMapClick(where);
        }
    }

    public static void tap(AMap map, Marker marker) {
        for (AMap.OnMarkerClickListener listener : find(map, AMap.OnMarkerClickListener.class)) {
            listener.onMarkerClick(marker);
        }
    }

    /** The markers on the map now (removed ones are gone from the map's own table). */
    public static List<Marker> markers(AMap map) {
        return find(map, Marker.class);
    }

    /** The lines on the map now. */
    public static List<Polyline> polylines(AMap map) {
        return find(map, Polyline.class);
    }

    /** The marker whose object is this one's kind, and passes the check. */
    public static Marker markerOf(AMap map, Class<?> kind) {
        for (Marker marker : markers(map)) {
            if (kind.isInstance(marker.getObject())) {
                return marker;
            }
        }
        return null;
    }

    private static <T> List<T> find(AMap map, Class<T> type) {
        List<T> found = new ArrayList<>();
        walk(map, type, found, 0, new IdentityHashMap<Object, Boolean>());
        return found;
    }

    private static <T> void walk(Object o, Class<T> type, List<T> found, int depth, IdentityHashMap<Object, Boolean> seen) {
        if (o == null || depth > 7 || seen.put(o, true) != null) {
            return;
        }
        if (type.isInstance(o)) {
            found.add(type.cast(o));
            return;
        }
        Class<?> c = o.getClass();
        String name = c.getName();
        if (o instanceof Map) {
            o = ((Map<?, ?>) o).values();
        }
        if (o instanceof Collection) {
            for (Object item : ((Collection<?>) o).toArray()) {
                walk(item, type, found, depth + 1, seen);
            }
            return;
        }
        if (c.isArray()) {
            if (!c.getComponentType().isPrimitive()) {
                for (Object item : (Object[]) o) {
                    walk(item, type, found, depth + 1, seen);
                }
            }
            return;
        }
        if (name.startsWith("java.") || name.startsWith("android.") || name.startsWith("com.garrotec.")) {
            return;
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    walk(field.get(o), type, found, depth + 1, seen);
                } catch (Exception | LinkageError e) {
                    // a field the runtime keeps closed
                }
            }
        }
    }
}
