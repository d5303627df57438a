/*
 * Draws a map around a viewing position. The map callback sets the map type and location layer
 * from the app settings, turns the camera to the position with the view's azimuth as bearing, then
 * adds markers and lines. setupMap stores the position and the SurfaceView1 in fields and
 * registers the callback, which reads those fields and the view's peak data only when it runs,
 * possibly after setupMap has returned. Peaks are taken in visiblePeaks order up to
 * mapDisplayAmount. Each gets an icon chosen by its type code, plus a title and snippet in metric
 * or imperial units.
 */
package app.settings;

import android.app.Fragment;
import android.content.Context;
import android.os.RemoteException;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import d3.fp1;
import d3.xe;

import java.util.ArrayList;

import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.GlobalCoordinates;

public final class RouteMapFragment extends Fragment {
    public Context			context;
    public fp1			googleMap;
    /**
     * The viewing position set by setupMap; the camera target, the position marker and every line
     * start from it.
     */
    public double			latitude;
    public double 			longitude;
    /**
     * Supplies displayAngles[0], used as camera bearing and line azimuth, and peakData, which
     * holds the peaks placed on the map.
     */
    public SurfaceView1		surfaceView;
    public GlobalVariable 	settings;
    /**
     * The application object must be a GlobalVariable; otherwise the cast throws
     * ClassCastException when the fragment is built.
     */
    public RouteMapFragment(Context context)
    {
        this.context = context;
        settings = (GlobalVariable)context.getApplicationContext();
    }

    /**
     * The fields are written before the callback is registered, so they are in place even if it
     * runs at once. A second call before a pending callback runs changes what that callback reads
     * and registers one more callback.
     */
    public final void setupMap(MapFragment mapFrag, double latitude, double longitude, SurfaceView1 surfaceView)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.surfaceView = surfaceView;
        n3.b_2 callback = new n3.b_2() {
            @Override
            public final void a(final fp1 googleMap)
            {
                // Get a handle to the GoogleMap object and display marker.
                RouteMapFragment.this.googleMap = googleMap;
                // The setting is not passed through unchanged: 0 becomes 3, 1 and 2 stay as they
                // are, 3 becomes 4, and any other value becomes 0.
                GlobalVariable settings = RouteMapFragment.this.settings;
                // map type: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid
                switch (settings.googleMapType)
                {
                    case 0:
                        googleMap.c(3);
                        break;
                    case 1:
                        googleMap.c(1);
                        break;
                    case 2:
                        googleMap.c(2);
                        break;
                    case 3:
                        googleMap.c(4);
                        break;
                    default:
                        googleMap.c(0);
                }
                // my-location layer
                if(settings.mapMyLocation){
                    // Both branches make the same call and differ only in passing mapMyLocation's
                    // value. Each RemoteException in this callback is rethrown wrapped in y0.c_2.
                    try {
                        ((o3.b_2) RouteMapFragment.this.googleMap.a).E3(true);
                    } catch (RemoteException e) {
                        throw new y0.c_2(e);
                    }
                }else{
                    try {
                        ((o3.b_2) RouteMapFragment.this.googleMap.a).E3(false);
                    } catch (RemoteException e) {
                        throw new y0.c_2(e);
                    }
                }

                // UI settings are created lazily from the map delegate
                c2.x uiSettings;
                try {
                    if (RouteMapFragment.this.googleMap.c == null) {
                        RouteMapFragment.this.googleMap.c = new c2.x(7, ((o3.b_2) RouteMapFragment.this.googleMap.a).v1());
                    }
                    uiSettings = (c2.x) RouteMapFragment.this.googleMap.c;
                } catch (RemoteException e) {
                    throw new y0.c_2(e);
                }
                try {
                    ((o3.d_2) uiSettings.i).N4();
                } catch (RemoteException e) {
                    throw new y0.c_2(e);
                }
                // Zoom drops by 1 for every 100 of distanceMax. For example, 50 gives 12.5 and
                // 200 gives 11.
                float cameraZoom = 13f - settings.distanceMax / 100;
                // Tilt is 0 and the bearing is displayAngles[0], so the map is turned to the
                // azimuth the view faces; for example, 90 puts east at the top.
                CameraPosition cameraPosition = new CameraPosition(
                    new LatLng(
                    RouteMapFragment.this.latitude,
                    RouteMapFragment.this.longitude
                    ),
                    cameraZoom,
                    0.0F,
                    RouteMapFragment.this.surfaceView.displayAngles[0]
                );
                // The camera update is built when the callback runs, so it uses the latitude,
                // longitude and bearing in place at that time, not at the time of setupMap.
                b3.b_2 cUpdate;
                try {
                    o3.a_2 updateFactory = xe.m;
                    u2.m_2.i(updateFactory, "CameraUpdateFactory is not initialized");
                    cUpdate = updateFactory.C1(cameraPosition);
                    u2.m_2.h(cUpdate);
                } catch (RemoteException e) {
                    throw new y0.c_2(e);
                }
                try {
                    ((o3.b_2) RouteMapFragment.this.googleMap.a).L1(cUpdate);
                } catch (RemoteException e) {
                    throw new y0.c_2(e);
                }
                if(settings.mapMyLocation){
                    // Added only when mapMyLocation is on, at the viewing position, with the
                    // azimuth rounded to whole degrees; for example, 87.6 shows as 88°.
                    p3.e_2 marker = new p3.e_2();
                    marker.i = RouteMapFragment.this.context.getResources().getString(R.string.Map_MyLocation);
                    marker.j = RouteMapFragment.this.context.getResources().getString(R.string.Setting_Angle_Correction_Azimuth)
                            + ":"
                            + Math.round(RouteMapFragment.this.surfaceView.displayAngles[0])
                            + "°";
                    marker.h = new LatLng(RouteMapFragment.this.latitude, RouteMapFragment.this.longitude);
                    marker.k = d.d_2.c(R.mipmap.map_pivot);
                    marker.l = 0.5F;
                    marker.m = 0.8F;
                    marker.n = true;
                    marker.p = false;
                    RouteMapFragment.this.googleMap.a(marker);
                }
                // The three points differ only in angle: displayAngles[0], and that angle minus
                // and plus half of zoomedHorizontalAngle. All use distanceMax * 1000 as the last argument.
                // For example, angle 90 and zoomedHorizontalAngle 60 give 90, 60 and 120, and distanceMax
                // 5 gives 5000.
                if(settings.mapLineForAzimuth){
                    // 補助線を引く
                    Ellipsoid ellipsoid = Ellipsoid.WGS84;
                    // All three geodesic end points start from this one point on the WGS84
                    // ellipsoid; each calculation uses its own GeodeticCalculator.
                    GlobalCoordinates start = new GlobalCoordinates(RouteMapFragment.this.latitude, RouteMapFragment.this.longitude);
                    GlobalCoordinates azimuthEnd = new GeodeticCalculator().calculateEndingGlobalCoordinates(
                        ellipsoid,
                        start,
                        RouteMapFragment.this.surfaceView.displayAngles[0],
                        settings.distanceMax * 1000.0F
                    );
                    GlobalCoordinates leftEdgeEnd = new GeodeticCalculator().calculateEndingGlobalCoordinates(
                        ellipsoid,
                        start,
                        RouteMapFragment.this.surfaceView.displayAngles[0] - settings.zoomedHorizontalAngle / 2.0F,
                        settings.distanceMax * 1000.0F
                    );
                    GlobalCoordinates rightEdgeEnd = new GeodeticCalculator().calculateEndingGlobalCoordinates(
                        ellipsoid,
                        start,
                        RouteMapFragment.this.surfaceView.displayAngles[0] + settings.zoomedHorizontalAngle / 2.0F,
                        settings.distanceMax * 1000.0F
                    );

                    // azimuth line
                    p3.g_2 polylineOptions01 = new p3.g_2();
                    polylineOptions01.i = 3.0F;
                    polylineOptions01.j = 0x80ffff00;
                    // Two points, the position and then azimuthEnd, give one straight segment
                    // along the view direction.
                    ArrayList<LatLng> latLngList01 = new ArrayList<LatLng>();
                    latLngList01.add(new LatLng(latitude, longitude));
                    latLngList01.add(new LatLng(azimuthEnd.getLatitude(), azimuthEnd.getLongitude()));
                    polylineOptions01.c(latLngList01);
                    RouteMapFragment.this.googleMap.b(polylineOptions01);

                    // marker at the end of the azimuth line
                    p3.e_2 azimuthMarker = new p3.e_2();
                    // Uses the same azimuth text as the position marker but sits at azimuthEnd,
                    // the far end of the azimuth line.
                    azimuthMarker.i = RouteMapFragment.this.context.getResources().getString(R.string.Map_LineForAzimuth);
                    azimuthMarker.j = RouteMapFragment.this.context.getResources().getString(R.string.Setting_Angle_Correction_Azimuth)
                            +":"
                            +Math.round(RouteMapFragment.this.surfaceView.displayAngles[0])
                            +"°";
                    azimuthMarker.h = new LatLng(azimuthEnd.getLatitude(), azimuthEnd.getLongitude());
                    azimuthMarker.k = d.d_2.c(android.R.drawable.arrow_up_float);
                    azimuthMarker.l = 0.5F;
                    azimuthMarker.m = 0.8F;
                    azimuthMarker.n = true;
                    azimuthMarker.p = false;
                    RouteMapFragment.this.googleMap.a(azimuthMarker);

                    //PolylineOptions 角度
                    p3.g_2 polylineOptions02 = new p3.g_2();
                    polylineOptions02.i = 3.0F;
                    polylineOptions02.j = 0x80ff8000;
                    ArrayList<LatLng> latLngList02 = new ArrayList<LatLng>();
                    // Going leftEdgeEnd, then the position, then rightEdgeEnd draws a V with its apex at the
                    // position. Its two edges are zoomedHorizontalAngle apart.
                    latLngList02.add(new LatLng(leftEdgeEnd.getLatitude(), leftEdgeEnd.getLongitude()));
                    latLngList02.add(new LatLng(latitude, longitude));
                    latLngList02.add(new LatLng(rightEdgeEnd.getLatitude(), rightEdgeEnd.getLongitude()));
                    polylineOptions02.c(latLngList02);
                    RouteMapFragment.this.googleMap.b(polylineOptions02);
                }
                // Walks peaks in visiblePeaks order. ii is the sorted index and markerCount counts placed
                // markers. At most mapDisplayAmount markers are placed. Once half of them are used,
                // only flags ending in 1 or 2 pass. For example, mapDisplayAmount 20 lets any flag
                // through for the first 10 markers, then only those flags for the next 10. A
                // negative flag has a negative remainder and never passes that filter.
                for(int ii=0, markerCount=0; ii<RouteMapFragment.this.surfaceView.peakData.visibleCount; ii++)
                {
                    // Only the first visibleCount entries of visiblePeaks are read.
                    PeakDistance visiblePeak = RouteMapFragment.this.surfaceView.peakData.visiblePeaks[ii];
                    // visiblePeak.index is the index of this peak in loadedPeaks.
                    PefIndex peak = RouteMapFragment.this.surfaceView.peakData.loadedPeaks[visiblePeak.index];
                    int peakType = peak.type;
                    // The cap is checked before the type filter, so the loop stops outright once
                    // mapDisplayAmount markers are placed; a mapDisplayAmount of 0 places none.
                    if(markerCount >= settings.mapDisplayAmount) break;
                    if(markerCount >= settings.mapDisplayAmount/2 && peakType%10 != 1 && peakType%10 != 2) continue;
                    // Counted before any formatting, so only peaks that pass both checks use up
                    // the cap.
                    markerCount++;
                    // Starts as the peak's name; the elevation is appended in brackets below.
                    String title = peak.title;
                    double peakLongitude;
                    double peakLatitude = peak.lat;
                    // Longitude is shifted only in these two cases and latitude is never changed.
                    // For example, with meridianShift -18 a longitude of -185 becomes 175, and
                    // with 18 a longitude of 190 becomes -170.
                    if(RouteMapFragment.this.surfaceView.peakData.meridianShift == -18 && peak.lon < -180){
                        peakLongitude = peak.lon + 360.0F;
                    }else if(RouteMapFragment.this.surfaceView.peakData.meridianShift == 18 && peak.lon >= 180){
                        peakLongitude = peak.lon - 360.0F;
                    }else{
                        peakLongitude = peak.lon;
                    }
                    // Taken from visiblePeak as is and not recomputed from the shifted
                    // coordinates.
                    float distance = visiblePeak.distance;
                    String snippet;
                    // 0 selects metres and kilometres; any other value selects feet and miles.
                    if(settings.unitFormat == 0)
                    {
                        title += "("
                                + RouteMapFragment.this.context.getResources().getString(R.string.Elevation_s) + ":"
                                + Math.round(RouteMapFragment.this.surfaceView.peakData.loadedPeaks[visiblePeak.index].elv) + "m"
                                + ")";
                        // Below 2000 the distance shows whole metres, below 100000 kilometres with
                        // one decimal, otherwise whole kilometres. For example, 1234 gives 1234m;
                        // 25460 gives 254.6, rounded to 255, shown as 25.5km; 150400 gives 150km.
                        if(distance < 2000)
                        {
                            snippet = RouteMapFragment.this.context.getResources().getString(R.string.Distance_s) + ":"
                                    + Math.round(distance) + "m";
                        }
                        else if(distance < 100000)
                        {
                            snippet = RouteMapFragment.this.context.getResources().getString(R.string.Distance_s) + ":"
                                    + (float)Math.round(distance/100)/10 + "km";
                        }
                        else
                        {
                            snippet = RouteMapFragment.this.context.getResources().getString(R.string.Distance_s) + ":"
                                    + Math.round(distance/1000) + "km";
                        }
                    }
                    else
                    {
                        // Metres times 3.28 gives feet, so an elevation of 1000 shows as 3280ft.
                        title += "("
                                +RouteMapFragment.this.context.getResources().getString(R.string.Elevation_s)+":"
                                +Math.round(RouteMapFragment.this.surfaceView.peakData.loadedPeaks[visiblePeak.index].elv*3.28)+"ft"
                                +")";
                        // 3048 m is 10000 ft, so below it the distance shows whole feet, then
                        // tenths of a mile, then whole miles. For example, 4000 gives 4000 ×
                        // 0.006214 = 24.856, rounded to 25, shown as 2.5mi; 200000 gives 124.28,
                        // shown as 124mi.
                        if(distance < 3048)
                        {
                            snippet = RouteMapFragment.this.context.getResources().getString(R.string.Distance_s) + ":"
                                    + Math.round(distance * 3.28) + "ft";
                        }
                        else if(distance < 160926.939)
                        {
                            snippet = RouteMapFragment.this.context.getResources().getString(R.string.Distance_s) + ":"
                                    + ((float)Math.round(distance * 0.006214)) / 10 + "mi";
                        }
                        else
                        {
                            snippet = RouteMapFragment.this.context.getResources().getString(R.string.Distance_s) + ":"
                                    + Math.round(distance * 0.0006214) + "mi";
                        }
                    }
                    // When present, the label and then the description are appended, each after a
                    // semicolon separator.
                    if(RouteMapFragment.this.surfaceView.peakData.loadedPeaks[visiblePeak.index].label != null)
                    {
                        snippet += " ; " + RouteMapFragment.this.surfaceView.peakData.loadedPeaks[visiblePeak.index].label;
                    }
                    if(RouteMapFragment.this.surfaceView.peakData.loadedPeaks[visiblePeak.index].description != null)
                    {
                        snippet += " ; " + RouteMapFragment.this.surfaceView.peakData.loadedPeaks[visiblePeak.index].description;
                    }

                    // Exact codes are tested before the tens-digit cases, so 11 and 12 get their
                    // own icons and other codes from 10 to 19 get map_p3; 21, 22 and 51, 52 work
                    // the same way. Tens digit 3 gets map_i1, tens digits 4 and 8 share map_l1,
                    // and 9 gets the star. Other codes, including 0 to 9, negatives and
                    // three-digit values, get the default icon. The branches differ only in the
                    // icon.
                    if(peakType == 11){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_p1);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType == 12){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_p2);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType/10 == 1){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_p3);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType == 21){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_c1);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType == 22){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_c2);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType/10 == 2){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_c3);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType/10 == 3){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_i1);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType/10 == 4 || peakType/10 == 8){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_l1);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType == 51){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_b1);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType == 52){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_b2);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType/10 == 5){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(R.mipmap.map_b3);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else if(peakType/10 == 9){
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(android.R.drawable.star_on);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }else{
                        p3.e_2 marker = new p3.e_2();
                        marker.i = title;
                        marker.j = snippet;
                        marker.h = new LatLng(peakLatitude, peakLongitude);
                        marker.k = d.d_2.c(android.R.drawable.presence_online);
                        marker.l = 0.5F;
                        marker.m = 0.5F;
                        marker.n = true;
                        marker.p = false;
                        RouteMapFragment.this.googleMap.a(marker);
                    }
                    // Runs only for peaks that got a marker, from the viewing position to the
                    // same, possibly shifted, position as that marker.
                    if(settings.mapLineToPeak)
                    {
                        p3.g_2 polylineOptions03 = new p3.g_2();
                        polylineOptions03.i = 1.0F;
                        polylineOptions03.j = 0x800000ff;
                        ArrayList<LatLng> latLngList03 = new ArrayList<LatLng>();
                        latLngList03.add(new LatLng(RouteMapFragment.this.latitude, RouteMapFragment.this.longitude));
                        latLngList03.add(new LatLng(peakLatitude, peakLongitude));
                        polylineOptions03.c(latLngList03);
                        RouteMapFragment.this.googleMap.b(polylineOptions03);
                    }
                }
            }
        };
        u2.m_2.e("getMapAsync must be called on the main thread.");
        // If the map's delegate already exists, the callback is handed to it straight away;
        // otherwise it is added to the helper's list. Neither branch runs the callback here.
        n3.g_2 delegateHelper = mapFrag.h;
        n3.f delegate = delegateHelper.a;
        if(delegate != null)
        {
            try
            {
                // A RemoteException from handing over the callback is rethrown wrapped in y0.c_2,
                // the same wrapping used inside the callback.
                delegate.b.s1(new n3.e_2(callback));
            }
            catch(RemoteException e)
            {
                throw new y0.c_2(e);
            }
        }
        else
        {
            // map not created yet: keep the callback pending
            delegateHelper.h.add(callback);
        }
    }
}
