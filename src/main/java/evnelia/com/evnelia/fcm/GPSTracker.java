/*
 * Reads the device's position once, in the constructor, and never asks for updates, so the values
 * stay fixed for the object's life. GPS is tried first and then the network provider; a disabled
 * provider is skipped. The first non-null last known location sets latitude and longitude and
 * canGetLocation. If every provider is disabled or has no fix, or permission is refused,
 * canGetLocation stays false and both coordinates read 0.0. showSettingsAlert lets the caller send
 * the user to the system location settings.
 */
package evnelia.com.evnelia.fcm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.ordertiger.R;

/**
 * Reads the device's last known position from Android's LocationManager (GPS first, then the
 * network provider). Callers hold the location permission before constructing it.
 */
public class GPSTracker {

    private final Context context;
    private boolean canGetLocation = false;
    /**
     * Both stay 0.0 unless a location is found, so callers should check canGetLocation() first.
     */
    private double latitude, longitude;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the location service the tracker simply reports no position.
        if (locationManager == null)
            return;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider))
                    continue;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    canGetLocation = true;
                    // Returning here keeps a GPS fix from being replaced by the network one.
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers to open the location settings when no position is available.
     */
    public void showSettingsAlert() {
        // The context must be able to host a dialog window, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.gps_settings_title))
                .setMessage(context.getString(R.string.gps_settings_message))
                .setPositiveButton(context.getString(R.string.gps_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; the tracker does not read the
                        // position again afterwards, so a new GPSTracker is needed to pick up a
                        // fix.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(context.getString(R.string.alert_cancel), null)
                .show();
    }
}
