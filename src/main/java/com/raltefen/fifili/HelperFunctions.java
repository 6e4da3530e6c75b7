package com.raltefen.fifili;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: connection check, stamp formatting, device identity and the map outlines.
 */
public class HelperFunctions {

    private static final String SERVER_STAMP = "yyyy-MM-dd HH:mm:ss";

    /**
     * True when the device has a connected network.
     */
    public static boolean existInternetConnection(Context context, Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "2025-03-03 14:05:00" -> "03/03/2025"; a stamp that doesn't parse is returned as it is.
     */
    public static String stamptodate(String stamp) {
        return reformat(stamp, "dd/MM/yyyy");
    }

    /**
     * "2025-03-03 14:05:00" -> "03/03/2025 14:05"; a stamp that doesn't parse is returned as it is.
     */
    public static String stamptodateandtime(String stamp) {
        return reformat(stamp, "dd/MM/yyyy HH:mm");
    }

    private static String reformat(String stamp, String pattern) {
        if (stamp == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(SERVER_STAMP, Locale.UK).parse(stamp);
            return new SimpleDateFormat(pattern, Locale.UK).format(date);
        } catch (ParseException e) {
            return stamp;
        }
    }

    /**
     * The device's Android ID, the identity its reports are filed under.
     */
    public static String getDeviceIdentity(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? Build.SERIAL : id;
    }

    /**
     * SHA-256 of the text as lower-case hex, so the identity itself never leaves the device.
     */
    public static String getHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maker and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceName() {
        String model = Build.MODEL;
        return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
    }

    /**
     * The drawable of that name scaled to width x height.
     */
    public static Bitmap resizeMapIcon(Context context, String iconName, int width, int height) {
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), id);
        return Bitmap.createScaledBitmap(icon, width, height, false);
    }

    /**
     * A ring well outside the borough; the map shades it, with the borough cut out as a hole.
     */
    public static List<LatLng> createOuterBounds() {
        List<LatLng> bounds = new ArrayList<LatLng>();
        bounds.add(new LatLng(51.0, -1.0));
        bounds.add(new LatLng(52.0, -1.0));
        bounds.add(new LatLng(52.0, 1.0));
        bounds.add(new LatLng(51.0, 1.0));
        return bounds;
    }

    /**
     * The borough's outline, read from the asset boundary.txt ("lat,lon" a line).
     */
    public static List<LatLng> createBoroughBoundary() {
        List<LatLng> outline = new ArrayList<LatLng>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(FiFiLi.getInstance().getAssets().open("boundary.txt")))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length == 2) {
                    outline.add(new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return outline;
    }
}
