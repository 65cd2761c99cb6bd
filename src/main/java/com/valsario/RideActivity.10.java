package com.valsario;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.valsario.Classes.AppConstants;
import com.valsario.Common.CryptoUtils;
import com.valsario.Common.ResponseListener;
import com.valsario.Driverlive.R;
import com.valsario.slideview.SlideView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RideActivity extends AppCompatActivity implements View.OnClickListener,
        ResponseListener, NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, h.j.a.a.e.a {

    SharedPreferences.Editor appPrefsEditor;
    SlideView slideButton;
    LatLng dropLatLng, currentLatLng2, pickupLatLng;

    Polyline routeLine;
    Activity activity;
    String dropAddress2;
    Point originPoint, destinationPoint;

    private MapboxMap mapboxMap;
    SharedPreferences locationPrefs;
    SharedPreferences appPrefs;
    CircleImageView profileImage2;
    String profileImageBase64;
    Bitmap profileBitmap;

    String picCreatedDate;

    /**
     * Decrypts the stored profile image into profileImageBase64. The constructor argument is not
     * used, and the result is always null.
     */
    public class ProfileImageTask extends AsyncTask<Void, Void, StringBuilder> {

        protected StringBuilder doInBackground(Void... params) {
            try {
                profileImageBase64 = CryptoUtils.decrypt( appPrefs.getString("profimages", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        public ProfileImageTask(String strDropOffAddress) {
        }

    }

    /**
     * Fetches a driving route from originPoint to destinationPoint and frames it on the map. Both
     * points must be set before execute.
     */
    public class RouteFetchTask extends AsyncTask<Void, Void, StringBuilder> {

        public RouteFetchTask(String address) {
        }

        protected StringBuilder doInBackground(Void... params) {
            try {
                StringBuilder sb = new StringBuilder();
                // geometries=geojson makes the response geometry a plain coordinate array rather
                // than an encoded polyline, which is what the parsing below expects.
                String direction_url = "https://api.mapbox.com/directions/v5/mapbox/driving/"
                        + originPoint.longitude() + "," + originPoint.latitude() + ";" + destinationPoint.longitude()
                        + "," + destinationPoint.latitude()
                        + "?geometries=geojson&access_token=YOUR_MAPBOX_ACCESS_TOKEN";
                //This link gives me the route. closer inspection of the output shows that it gives me a string called geometry,
                // I use a JSON object to parse this out of the output.
                URL direction = new URL(direction_url);
                HttpURLConnection urlConnection = (HttpURLConnection) direction.openConnection();
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                char[] buff = new char[1024];
                int read = 0;
                // Only the count returned by each read is appended, so stale characters left in
                // buff from an earlier read are never copied.
                while ((read = inputStreamReader.read(buff)) != -1) {
                    sb.append(buff, 0, read);
                }
                return sb;
            } catch (Exception e) {
                // Any network or read failure yields null. onPostExecute then throws on
                // result.toString(), the catch there swallows it, and no route is drawn.
                return null;
            }
        }

        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
            try {

                //geometry':{'coordinates':[[lon,lat],[lon1,lat2],.....]}, 'type': 'LineString'}], 'routes'... so ill put this into a JSON object
                JSONObject jobject = new JSONObject(result.toString());
                //extract out geometry and create a json object.
                //get object representing the first route.
                JSONArray jarray = jobject.getJSONArray("routes").getJSONObject(0)
                        .getJSONObject("geometry").getJSONArray("coordinates");
                //This is where the points will be stored
                List<LatLng> points = new ArrayList<LatLng>();
                List<Point> points2 = new ArrayList<>();

                // The origin and destination are added around the route geometry so the camera
                // bounds cover both endpoints, even where the routed line starts or ends away from
                // them.
                points.add(new LatLng(originPoint.latitude(), originPoint.longitude()));
                for (int i = 0; i < jarray.length(); i++) {
                    // GeoJSON coordinates are ordered [longitude, latitude], but LatLng takes
                    // latitude first, so the two values are swapped when building points.
                    String longitude = jarray.getJSONArray(i).getString(0);
                    String latitude = jarray.getJSONArray(i).getString(1);

                    points2.add(Point.fromLngLat(Double.parseDouble(longitude), Double.parseDouble(latitude)));
                    points.add(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));


                }
                points.add(new LatLng(destinationPoint.latitude(), destinationPoint.longitude()));

                if (!points.isEmpty()) {


                    if (routeLine != null){
                        mapboxMap.c0(routeLine);

                    }

                    points.add(new LatLng(destinationPoint.latitude(),destinationPoint.longitude()));
                    LatLngBounds.Builder boundsBuilder =
                            new LatLngBounds.Builder();
                    boundsBuilder.includes(points);

                    LatLngBounds bounds = boundsBuilder.build();


                    moveCameraToBounds(bounds,1000, new int[]{50,500,50,335});

                    // A new line is drawn only while the slide button reads btnGO. With any other
                    // label, routeLine keeps its earlier value.
                    if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnGO))) {
                        routeLine = mapboxMap.addPolyline(new PolylineOptions()
                                .b(points)
                                .d(Color.parseColor("#54A5F7"))
                                .j(8.0F));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }
    }

    public class PictureLoadTask extends AsyncTask<Void, Void, StringBuilder> {

        protected StringBuilder doInBackground(Void... params) {
            try {
                picCreatedDate = CryptoUtils.decrypt(appPrefs.getString("PicCreatedDate", ""));

                try {
                    // This relies on ProfileImageTask having already filled profileImageBase64.
                    // While it is still null, the equals check below throws, the outer catch
                    // swallows it, and no image is set.
                    byte[] decodedString = Base64.decode(profileImageBase64, Base64.DEFAULT);
                    profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                } catch (Exception e) {
                    e.getMessage();
                }

                if (!profileImageBase64.equals(""))
                    profileImage2.setImageBitmap(profileBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        public PictureLoadTask(String strDropOffAddress) {
        }
    }

    /**
     * Downloads the profile image from imageUrl and saves it, encrypted and Base64-encoded, in
     * appPrefsEditor.
     */
    public class ProfileImageDownloadTask extends AsyncTask<Void, Void, StringBuilder> {
        URL imageUrl;

        public ProfileImageDownloadTask(URL imageUrl) {
            this.imageUrl = imageUrl;
        }

        // Downloads the image, scales it and stores it Base64-encoded in the preferences.
        @Override
        protected StringBuilder doInBackground(Void... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // A sample size of 2 decodes at half width and height. For example, a 1920x1460
                // source becomes 960x730.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                options.inTempStorage = new byte[16384];
                profileBitmap = BitmapFactory.decodeStream(imageUrl.openConnection().getInputStream(), null, options);
                // The bitmap is forced to a fixed 960x730 whatever its aspect ratio. If
                // decodeStream returned null, this throws and nothing is stored.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(profileBitmap, 960, 730, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 30 has no effect on the output.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
                String encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                // The key "profimages" is the one ProfileImageTask reads and decrypts.
                appPrefsEditor.putString("profimages", CryptoUtils.encrypt("" + encodedImage));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }
    }

    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast is expected to carry this extra. Without it, location is null and the
            // reads below throw.
            Location location = intent.getParcelableExtra("com.valsario.Driverlive.location");
            String startLat = locationPrefs.getString("START_LOCATION_LAT", "");
            String startLog = locationPrefs.getString("START_LOCATION_LOG", "");


            Double lat3 = location.getLatitude();
            Double lon3 = location.getLongitude();

            // The same fix is written to both the current and the driver coordinates.
            AppConstants.currentLatitude = lat3;
            AppConstants.currentLongitude = lon3;
            currentLatLng2 = new LatLng(lat3, lon3);

            AppConstants.driverLatitude = lat3;
            AppConstants.driverLongitude = lon3;

            // When a fix has no bearing, the previous AppConstants.bearing value stays in place.
            if (location.hasBearing())
                AppConstants.bearing = location.getBearing();


            // The distance target follows the button label: the pickup point while it reads
            // btnArrived, and the drop-off point while it reads btnFinish. With any other label,
            // no distance is calculated.
            if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnArrived))) {
                // A fix whose latitude is exactly 0.0 is skipped.
                if (lat3 != 0.0) {
                    if (currentLatLng2 != null && pickupLatLng != null) {
                        calculateDistance(currentLatLng2.c(), currentLatLng2.d(), pickupLatLng.c(), pickupLatLng.d());

                    }


                }
            } else {
                if (slideButton.getTextView().getText().toString().equals(getResources().getString(R.string.btnFinish))) {
                    if (lat3 != 0.0) {
                        if (currentLatLng2 != null && dropLatLng != null) {
                            calculateDistance(currentLatLng2.c(), currentLatLng2.d(), dropLatLng.c(), dropLatLng.d());

                        }


                    }
                }

            }


        }
    }
}
