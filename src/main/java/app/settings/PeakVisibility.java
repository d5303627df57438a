/*
 * Loads elevation tiles and encrypted peak text for a box around an observer, parses the peaks,
 * filters them by distance, category and line of sight over a terrain grid, and lists the ones
 * inside the camera's field of view. refreshVisibility and refreshFromLocation drive a chain that
 * must run in this order. loadTiles fills Terrain, the tile bounds, geoText and meridianShift;
 * loadPeaks parses geoText into loadedPeaks; disPrio orders and filters those into visiblePeaks;
 * collectVisiblePeaks projects them into listedPeaks. startPoint, endPoint and geoResult are
 * scratch fields that most methods overwrite.
 */
package app.settings;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.os.Environment;
import android.util.Base64;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.gavaghan.geodesy.GeodeticCalculator;
import org.gavaghan.geodesy.Ellipsoid;
import org.gavaghan.geodesy.GeodeticCurve;
import org.gavaghan.geodesy.GlobalCoordinates;

/**
 * All state lives in public fields that the methods below share and that callers read after each
 * refresh; isUpdatingGeoAr is true while a reload is loading tiles and peaks.
 */
public final class PeakVisibility
{
	//Terrain grid: rows (latitude) and columns (longitude)
	public int latSamples;
	/**
	 * Whole-degree bounds of the loaded grid, set by loadTiles. Row 0 lies at northTileBound and
	 * rows run south; column 0 lies at westTileBound and columns run east.
	 */
	public double westTileBound;
	public double northTileBound;
	public double eastTileBound;
	public double southTileBound;
	/**
	 * Search box corners before rounding; loadTiles clamps and trims these, then rounds them
	 * outward into the tile bounds.
	 */
	public double westEdge;
	public double northEdge;
	public double eastEdge;
	public double southEdge;
	/**
	 * Indexed [row][col] with 360 samples per degree. Cells from a missing tile, or from a tile
	 * without the elevation layer, hold -9999, which never rises above a line of sight.
	 */
	public short[][] Terrain;
	public float mydeclination;
	/**
	 * Scratch results of the last geodesic computation; isSeparated, isVisibleFrom,
	 * collectVisiblePeaks and loadTiles all overwrite them.
	 */
	public GeodeticCurve geoResult;
	public GlobalCoordinates startPoint;
	public GlobalCoordinates endPoint;
	/**
	 * Decrypted text of every loaded tile, joined in load order; loadPeaks splits it into lines of
	 * tab-separated fields.
	 */
	public String geoText;
	public String path;
	/**
	 * Read only in refreshVisibility, where surfaceElev becomes the larger of this value and the
	 * grid height under the observer.
	 */
	public double elevation;
	/**
	 * Grid height under the observer from the last reload, or -9999 when the observer is outside
	 * the grid.
	 */
	public double groundElevation;
	public double surfaceElev;
	public float accuracy;
	public long fixTime;
	/**
	 * Sorted by distance from the observer. Only the first peaknum entries are valid, and the
	 * indices held in visiblePeaks and listedPeaks point into this array.
	 */
	public PefIndex[] loadedPeaks;
	/**
	 * Each entry holds an index into loadedPeaks and its distance; only the first visibleCount
	 * entries are valid.
	 */
	public PeakDistance[] visiblePeaks;
	/**
	 * Index into loadedPeaks of a visible peak within 30 m of the observer, or -1 when there is
	 * none.
	 */
	public int nearestPeak;
	public int lonSamples;
	public String debugLog = "";
	/**
	 * When set, the next refresh reloads tiles and peaks even though the position is unchanged,
	 * then clears the flag.
	 */
	public boolean settingsFileUpdated;
	public boolean paused;
	/**
	 * 0 normally. It is -18 or 18 when the search box crosses the 180 degree meridian to the west
	 * or east; longitudes on the far side are then shifted by 360 so the box forms one continuous
	 * range.
	 */
	public byte meridianShift;
	/**
	 * Geoid separation in metres, subtracted from altitudes before peaks are compared; it keeps
	 * its old value when a lookup fails.
	 */
	public float geoidElevation;
	public boolean isUpdatingGeoAr;
	/**
	 * loadTiles resets both flags to false. It sets geoTileVerified when the tile under the
	 * observer exists and geoTileAltAvailable when any tile in the box exists.
	 */
	public boolean geoTileVerified;
	public boolean geoTileAltAvailable;
	public GlobalVariable settings;
	public Context context;
	public int peaknum;
	public int visibleCount;
	/**
	 * End indices of the three groups that collectVisiblePeaks builds in listedPeaks for
	 * pointPriority 0.
	 */
	public int listedCount;
	public int heightGroupEnd;
	public int centreGroupEnd;
	public String tilePath;
	/**
	 * Longitude passed to the last loadPeaks run; -99999 until the first run.
	 */
	public double loadedLongitude;
	public double fixLongitude;
	public double fixLatitude;
	public double altitude;
	/**
	 * Preallocated display items, which collectVisiblePeaks fills in place or replaces by
	 * reference.
	 */
	public ItemClass[] listedPeaks;
	/**
	 * direct and inv are two independent calculators; isSeparated uses one for each peak, and the
	 * other methods use only direct.
	 */
	public GeodeticCalculator direct;
	public GeodeticCalculator inv;
	public Ellipsoid wgs84ellipsoid;
	public PefLoader pefLoader;
	/**
	 * AES key text. Decrypt rewrites characters 7, 8 and 14 for each tile before using it.
	 */
	public StringBuffer stringBufferKey;

	/**
	 * Requires the application context to be a GlobalVariable, or the cast throws
	 * ClassCastException. keySeed plus the appended "36" must be at least 15 characters long,
	 * because setCharAt here writes index 11 and Decrypt later writes index 14; a shorter seed
	 * throws StringIndexOutOfBoundsException.
	 */
	public PeakVisibility(Context context, String keySeed)
	{
		settingsFileUpdated = false;
		paused = false;
		meridianShift = 0;
		geoidElevation = 0.0F;
		isUpdatingGeoAr = false;
		geoTileVerified = true;
		geoTileAltAvailable = true;
		settings = (GlobalVariable) context.getApplicationContext();
		this.context = context;
		peaknum = 0;
		visibleCount = 0;
		listedCount = 0;
		heightGroupEnd = 0;
		centreGroupEnd = 0;
		// Tiles are looked up in this folder as the name from tileFileName plus ".geo".
		tilePath = settings.storagePath + "/Peakview/Geo300/";
		// -99999 marks "no position yet". Once a real longitude is stored in fixLongitude, the
		// difference to loadedLongitude exceeds 9999, which forces the first load in
		// refreshVisibility.
		loadedLongitude = -99999.0;
		fixLongitude = -99999.0;
		fixLatitude = -99999.0;
		altitude = -99999.0;
		// collectVisiblePeaks writes into these preallocated items, so settings.displayAmount must
		// stay at or below 100.
		listedPeaks = new ItemClass[100];
		for (int i = 0; i < 100; i++)
		{
			listedPeaks[i] = new ItemClass();
		}
		direct = new GeodeticCalculator();
		inv = new GeodeticCalculator();
		wgs84ellipsoid = Ellipsoid.WGS84;
		pefLoader = new PefLoader(context);
		// Integer.toString(36) appends the two digits "36" to the seed.
		stringBufferKey = new StringBuffer(keySeed + Integer.toString(36));
		stringBufferKey.setCharAt(11, '&');
	}

	/**
	 * Refreshes the terrain and peak data for the stored position if necessary and lists the visible peaks.
	 */
	public final void refreshVisibility(float[] viewAngles, float[] offsetAngles)
	{
		// Reloads only when loading is not paused and either a reload is flagged or no
		// position has been loaded yet. After loadPeaks copies the loaded longitude into
		// loadedLongitude, two real longitudes never differ by 9999. Otherwise only the view list is
		// rebuilt.
		if (!paused && (settingsFileUpdated || fixLongitude - loadedLongitude > 9999.0))
		{
			// Marks the reload as running until the peaks are parsed; disPrio then runs with the
			// flag already cleared.
			isUpdatingGeoAr = true;
			pefLoader.state = 0;
			pefLoader.pixelData = null;

			//Loading tile files
			try {
				// Tiles must come first, because loadPeaks reads geoText and meridianShift from this
				// step. A failed read carries on with whatever grid and text exist.
				loadTiles(fixLongitude, fixLatitude);
			} catch (IOException e) {
			}

			//Geoid separation in meter
			try {
				// On a read failure the previous separation stays in place, which is 0 before any
				// successful lookup.
				geoidElevation = getGeoidSeparationElevation(fixLongitude, fixLatitude);
			} catch (IOException e) {
			}

			//Local magnetic declination in degree
			mydeclination = new GeomagneticField((float) fixLatitude, (float) fixLongitude, (float) altitude - geoidElevation, fixTime).getDeclination();

			//Terrain elevation at the observer's position
			double terrainHeight = -9999.0;
			// Cell lookup, for example with bounds west 10, east 13, north 48, south 45 and 1080
			// samples each way. Longitude 11.5 gives column 1.5 * 1080 / 3 = 540. Latitude 47.25
			// gives row (-0.75 * 1080) / -3 = 270.
			if (!(fixLongitude < westTileBound) && !(fixLongitude >= eastTileBound))
			{
				int col = (int) ((fixLongitude - westTileBound) * lonSamples / (eastTileBound - westTileBound));
				if (!(fixLatitude <= southTileBound) && !(fixLatitude >= northTileBound))
				{
					terrainHeight = Terrain[(int) ((fixLatitude - northTileBound) * latSamples / (southTileBound - northTileBound))][col];
				}
			}
			// Stays -9999 when the observer is outside the grid, and surfaceElev then falls back
			// to elevation if that is higher.
			groundElevation = terrainHeight;
			if (elevation > terrainHeight)
				surfaceElev = elevation;
			else
				surfaceElev = terrainHeight;

			// loadPeaks builds loadedPeaks, disPrio sorts and filters it into visiblePeaks, and
			// collectVisiblePeaks reads both.
			loadPeaks(fixLongitude, fixLatitude, surfaceElev);
			isUpdatingGeoAr = false;
			disPrio(fixLongitude, fixLatitude, surfaceElev);

			// Clearing the flag only after a full reload keeps a change that arrives during a
			// pause pending until loading resumes.
			if (settingsFileUpdated)
				settingsFileUpdated = false;
		}

		// Runs on every call, so the list follows new view angles without a reload. Before the
		// first reload visibleCount is 0 and the list stays empty.
		collectVisiblePeaks(viewAngles, offsetAngles, fixLongitude, fixLatitude, surfaceElev);
		pefLoader.checkload(fixLongitude, fixLatitude, surfaceElev);
	}

	/**
	 * Same as refreshVisibility, but for the position held in the global settings.
	 */
	public final void refreshFromLocation(float[] viewAngles, float[] offsetAngles)
	{
		// Unlike refreshVisibility there is no first-load trigger here; only settingsFileUpdated
		// reloads. The eye height is settings.userAltitude minus the geoid separation. That separation
		// is recomputed when elevationBase is 1 and is 0 otherwise: a typed elevation is above the geoid.
		if (settingsFileUpdated && !paused)
		{
			isUpdatingGeoAr = true;
			pefLoader.state = 0;
			pefLoader.pixelData = null;
			try {
				// A failed read leaves the previous grid, bounds and geoText, and loadPeaks below
				// then parses that old text.
				loadTiles(settings.userLongitude, settings.userLatitude);
			} catch (IOException e) {
			}
			if (settings.elevationBase == 1)
			{
				try {
					geoidElevation = getGeoidSeparationElevation(settings.userLongitude, settings.userLatitude);
				} catch (IOException e) {
				}
			}
			else
				geoidElevation = 0.0F;
			// Unlike refreshVisibility, the declination here uses settings.userAltitude unadjusted
			// and the current clock time.
			mydeclination = new GeomagneticField((float) settings.userLatitude, (float) settings.userLongitude, (float) settings.userAltitude,
					System.currentTimeMillis()).getDeclination();
			// The eye height handed to loadPeaks, disPrio and collectVisiblePeaks is the same
			// corrected value, so every visibility test uses one altitude.
			loadPeaks(settings.userLongitude, settings.userLatitude, settings.userAltitude - geoidElevation);
			disPrio(settings.userLongitude, settings.userLatitude, settings.userAltitude - geoidElevation);
			if (settingsFileUpdated)
				settingsFileUpdated = false;
			isUpdatingGeoAr = false;
		}
		// Runs on every call, even while paused or without a pending reload, using the peaks from
		// the last load.
		collectVisiblePeaks(viewAngles, offsetAngles, settings.userLongitude, settings.userLatitude, settings.userAltitude - geoidElevation);
		pefLoader.checkload(settings.userLongitude, settings.userLatitude, settings.userAltitude - geoidElevation);
	}

	/**
	 * Whether the second peak can be told apart from the first one, seen from the observer.
	 */
	public final boolean isSeparated(double userLongitude, double userLatitude, double userAltitude,
									double peak1Longitude, double peak1Latitude, double peak1Altitude,
									double peak2Longitude, double peak2Latitude, double peak2Altitude)
	{
		// Differences are taken in raw degrees. The first four tests treat latitude and longitude
		// as a flat plane, and only the final test uses geodesics.
		double dLon1 = peak1Longitude - userLongitude;
		double dLat1 = peak1Latitude - userLatitude;
		double dAlt1 = peak1Altitude - userAltitude;
		double dLon2 = peak2Longitude - userLongitude;
		double dLat2 = peak2Latitude - userLatitude;
		double dAlt2 = peak2Altitude - userAltitude;

		//First peak is within 300 m
		if (Math.pow(Math.pow(dLat1, 2.0) + Math.pow(dLon1, 2.0), 0.5) * Math.PI / 180.0 * 6371000.0 <= 300.0) return true;

		//Second peak is closer than the first
		double dist1 = Math.sqrt(Math.pow(dLat1, 2.0) + Math.pow(dLon1, 2.0));
		double dist2 = Math.sqrt(Math.pow(dLat2, 2.0) + Math.pow(dLon2, 2.0));
		// A second peak nearer than the first cannot be hidden behind it.
		if (dist1 > dist2) return true;

		//Horizontal direction difference above 5 degrees
		if (Math.acos((dLat1 * dLat2 + dLon1 * dLon2) / (dist1 * dist2)) > 0.08726646259971647) return true;

		//Vertical direction difference
		if (dist1 * dAlt2 > dist2 * dAlt1) return true;

		//Check along the geodesic lines
		GlobalCoordinates peak1Point;
		startPoint = new GlobalCoordinates(userLatitude, userLongitude);
		peak1Point = new GlobalCoordinates(peak1Latitude, peak1Longitude);
		endPoint = new GlobalCoordinates(peak2Latitude, peak2Longitude);
		geoResult = direct.calculateGeodeticCurve(wgs84ellipsoid, startPoint, peak1Point);
		double azimuth1 = geoResult.getAzimuth();
		double distance1 = geoResult.getEllipsoidalDistance();
		GeodeticCurve secondResult = inv.calculateGeodeticCurve(wgs84ellipsoid, startPoint, endPoint);
		double azimuth2 = secondResult.getAzimuth();
		double distance2 = secondResult.getEllipsoidalDistance();

		//Horizontal azimuth angle difference
		double angle = angleDifference(azimuth1, azimuth2);
		double angleRad = Math.PI * angle / 180.0;
		// lateral is the second peak's offset across the sight line to the first peak. ratio
		// scales the second peak back to the first peak's distance. For example, with distance1
		// 1000, distance2 2000 and an angle of 2 degrees, lateral is about 69.8 and ratio about
		// 0.5003, so lateralScaled is about 34.9. With dAlt2 120, altitudeScaled is about 60.
		double lateral = Math.sin(angleRad) * distance2;
		double ratio = distance1 / (Math.cos(angleRad) * distance2);
		double lateralScaled = lateral * ratio;
		double altitudeScaled = dAlt2 * ratio;
		// Continuing that example with dAlt1 100 and a positive angle: 60 + 34.9 < 100, so the
		// method returns false and the second peak is treated as not separated.
		if (angle < 0.0)
		{
			return !(lateralScaled - altitudeScaled > -dAlt1);
		}
		return !(altitudeScaled + lateralScaled < dAlt1);
	}

	/**
	 * Samples the terrain along the line of sight from the observer to the peak.
	 * Returns false if the terrain rises above the line of sight.
	 */
	public final boolean isVisibleFrom(double userLongitude, double userLatitude, double userAltitude, double peakLongitude, double peakLatitude, double peakAltitude)
	{
		startPoint = new GlobalCoordinates(userLatitude, userLongitude);
		endPoint = new GlobalCoordinates(peakLatitude, peakLongitude);
		geoResult = direct.calculateGeodeticCurve(wgs84ellipsoid, startPoint, endPoint);
		// The library gives no azimuth (NaN) for coincident points, and NaN never ends its direct solution.
		double azimuth = Double.isNaN(geoResult.getAzimuth()) ? 0.0 : geoResult.getAzimuth();
		double distance = geoResult.getEllipsoidalDistance();

		//Grid cell of the observer
		int userCol = -1;
		// Cell indices stay -1 outside the grid. The observer's and the peak's cells are only used
		// to skip samples that land in them.
		if (!(userLongitude < westTileBound) && !(userLongitude >= eastTileBound))
			userCol = (int) ((userLongitude - westTileBound) * lonSamples / (eastTileBound - westTileBound));
		int userRow = -1;
		if (!(userLatitude < southTileBound) && !(userLatitude >= northTileBound))
			userRow = (int) ((userLatitude - northTileBound) * latSamples / (southTileBound - northTileBound));
		//Grid cell of the peak
		int peakCol = -1;
		if (!(peakLongitude < westTileBound) && !(peakLongitude >= eastTileBound))
			peakCol = (int) ((peakLongitude - westTileBound) * lonSamples / (eastTileBound - westTileBound));
		int peakRow = -1;
		if (!(peakLatitude < southTileBound) && !(peakLatitude >= northTileBound))
			peakRow = (int) ((peakLatitude - northTileBound) * latSamples / (southTileBound - northTileBound));

		//Halve the sampling interval until it is below 300 m
		float geoSpaceRatio = 0.5F;
		do
		{
			for (float k = geoSpaceRatio; k < 1.0F; k += geoSpaceRatio * 2.0F)
			{
				// Walks along the geodesic from the observer at the fixed azimuth, so every sample
				// lies on the same curve as the peak.
				GlobalCoordinates sample = direct.calculateEndingGlobalCoordinates(wgs84ellipsoid, startPoint, azimuth, distance * k);
				double geoLon = sample.getLongitude();
				double geoLat = sample.getLatitude();

				//Height of the line of sight at this point
				double geoHeight = (peakAltitude - userAltitude) * k + userAltitude;

				int i = -1;
				if (!(geoLon < westTileBound) && !(geoLon >= eastTileBound))
					i = (int) ((geoLon - westTileBound) * lonSamples / (eastTileBound - westTileBound));
				int j = -1;
				if (!(geoLat < southTileBound) && !(geoLat >= northTileBound))
					j = (int) ((geoLat - northTileBound) * latSamples / (southTileBound - northTileBound));

				// Samples that fall outside the grid are ignored and so never block the view.
				if (i != -1 && j != -1)
				{
					// A sample landing in the observer's or the peak's own cell is skipped, so
					// terrain in those cells is never compared.
					if ((i != userCol || j != userRow) && (i != peakCol || j != peakRow))
					{
						//Terrain is higher than the line of sight
						if (Terrain[j][i] > geoHeight)
							return false;
						continue;
					}
					continue;
				}
			}
			// The halving continues until the spacing drops below 300 m; the first terrain cell
			// above the line ends the search early with false.
			geoSpaceRatio /= 2.0F;
		} while (!(geoSpaceRatio * distance < 300.0));

		return true;
	}

	/**
	 * Rebuilds listedPeaks[0..listedCount) for the current view. In mode 0 the list holds three groups.
	 * listedPeaks[0..centreGroupEnd) is sorted by |offsetH|, listedPeaks[centreGroupEnd..heightGroupEnd) by relative height
	 * descending, and listedPeaks[heightGroupEnd..listedCount) by distance ascending. The first two groups hold at
	 * most displayAmount / 3 items each, and the whole list at most displayAmount.
	 */
	public final void collectVisiblePeaks(float[] viewAngles, float[] offsetAngles, double myLon, double myLat, double myAlt)
	{
		//Clear the list
		listedCount = 0;
		heightGroupEnd = 0;
		centreGroupEnd = 0;
		nearestPeak = -1;
		pefLoader.nearbyPeakIndex = -1;
		ItemClass displaced = null;
		ItemClass displaced2 = null;

		// visiblePeaks is in ascending distance order, so for equal sort keys nearer peaks are met
		// first.
		for (int i = 0; i < visibleCount; i++)
		{
			PefIndex peak = loadedPeaks[visiblePeaks[i].index];
			//Elevation relative to the observer
			float elv = (float) (peak.elv - myAlt);

			// Each peak gets a fresh geodesic from the observer. Its distance, temp, is used here
			// instead of the stored sort distance.
			startPoint = new GlobalCoordinates(myLat, myLon);
			endPoint = new GlobalCoordinates(peak.lat, peak.lon);
			geoResult = direct.calculateGeodeticCurve(wgs84ellipsoid, startPoint, endPoint);
			float azimuth = (float) geoResult.getAzimuth();
			// Signed horizontal angle from the view heading, which is viewAngles[0] plus its
			// offset, to the peak's azimuth.
			float angle = (float) angleDifference(viewAngles[0] + offsetAngles[0], azimuth);
			float temp = (float) geoResult.getEllipsoidalDistance();

			//Vertical scale of the view at this horizontal angle
			double verticalView = settings.zoomedVerticalAngle;
			// Widens the vertical scale away from the view centre. With a 40 degree vertical field
			// and a 30 degree horizontal offset: tan 20 is 0.364, times cos 30 gives 0.315, atan
			// doubled gives 35.0, so verticalScale is 40 / 35, about 1.14.
			double verticalTan = Math.tan(verticalView * Math.PI / 360.0);
			double verticalSpan = Math.toDegrees(Math.atan(Math.cos(angle * Math.PI / 180.0) * verticalTan)) * 2.0;
			float verticalScale = (float) (verticalView / verticalSpan);
			// Elevation angle above the pitch, without vertical scaling. Java's % keeps the sign
			// of its left operand, so a negative pitch stays negative here.
			float rawEle = (float) Math.toDegrees(Math.atan(elv / temp)) - (-viewAngles[2] + offsetAngles[2]) % 360.0F;

			//Horizontal position in the view
			double horizontalView = settings.zoomedHorizontalAngle;
			double horizontalTan = Math.tan(horizontalView * Math.PI / 360.0);
			double horizontalSpan = Math.toDegrees(Math.atan(Math.cos(rawEle * Math.PI / 180.0) * horizontalTan)) * 2.0;
			// The horizontal offset is stretched the same way, using the unscaled elevation; items
			// near the top or bottom of the view move outward.
			float offsetH = angle * (float) (horizontalView / horizontalSpan);

			//Vertical position in the view
			float ele = (float) Math.toDegrees(Math.atan(verticalScale * elv / temp)) - (-viewAngles[2] + offsetAngles[2]) % 360.0F;

			// Only peaks inside both half-fields, farther than 30 m and within seekBarDistance km
			// are listed. Anything within 30 m falls through to the nearestPeak check below.
			if (Math.abs(ele) < settings.zoomedVerticalAngle / 2.0F && Math.abs(offsetH) < settings.zoomedHorizontalAngle / 2.0F
					&& temp > 30 && temp <= settings.seekBarDistance * 1000.0F)
			{
				// A new item is created for each candidate. Inserting it by reference displaces
				// the preallocated item in that slot.
				ItemClass candidate = new ItemClass();
				candidate.peakIndex = visiblePeaks[i].index;
				candidate.offsetH = offsetH;
				candidate.ele = ele;
				candidate.dist = temp;
				candidate.alt = elv;

				// pointPriority 0 builds three groups. Values 1 to 4 build one sorted list. Any
				// other value lists nothing, although the 30 m check below still runs.
				int mode = settings.pointPriority;
				if (mode == 0)
				{
					//Three groups: nearest to the view centre, highest relative elevation, nearest distance
					int stage = 0;
					// The centre zone is one ninth of the horizontal field, so a 63 degree field
					// accepts offsets below 7 degrees. A centre candidate that sorts past the end
					// of a full centre group stays at stage 0 and falls through to the height
					// group.
					if (Math.abs(offsetH) < settings.zoomedHorizontalAngle / 9.0F)
					{
						int pos = 0;
						// Finds the first item farther from the centre line; items with an equal
						// |offsetH| stay ahead of the new one.
						while (pos < centreGroupEnd && Math.abs(listedPeaks[pos].offsetH) < Math.abs(offsetH))
							pos++;
						if (pos < centreGroupEnd)
						{
							// Each of the first two groups takes displayAmount / 3 items, so a
							// displayAmount of 10 gives 3 each. The distance group gets whatever
							// space is left.
							if (centreGroupEnd < settings.displayAmount / 3)
							{
								// On a full list, decrementing listedCount lets the shift overwrite the
								// last item, so that item drops out.
								if (listedCount == settings.displayAmount)
									listedCount--;
								// The shift starts at listedCount and writes that slot, so
								// listedCount must stay below the 100 preallocated slots.
								for (int j = listedCount; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = candidate;
								stage = 10;
								centreGroupEnd++;
								heightGroupEnd++;
								listedCount++;
							}
							else
							{
								//First group is full: its last item moves on to the second group
								displaced = listedPeaks[centreGroupEnd - 1];
								for (int j = centreGroupEnd - 1; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = candidate;
								stage = 11;
							}
						}
						else if (centreGroupEnd < settings.displayAmount / 3)
						{
							if (listedCount == settings.displayAmount)
								listedCount--;
							for (int j = listedCount; j > centreGroupEnd; j--)
								listedPeaks[j] = listedPeaks[j - 1];
							listedPeaks[centreGroupEnd] = candidate;
							stage = 12;
							centreGroupEnd++;
							heightGroupEnd++;
							listedCount++;
						}
					}

					// An item pushed out of the centre group competes for the height group by its
					// relative altitude, just like a new candidate.
					if (stage == 11)
					{
						int pos = centreGroupEnd;
						// The height group is kept in descending relative altitude; an equal
						// altitude goes after the existing items.
						while (pos < heightGroupEnd && listedPeaks[pos].alt > displaced.alt)
							pos++;
						if (pos < heightGroupEnd)
						{
							// A full height group drops its lowest item into displaced2, which
							// then goes to the distance group.
							if (heightGroupEnd - centreGroupEnd >= settings.displayAmount / 3)
							{
								//Second group is full: its last item moves on to the third group
								displaced2 = listedPeaks[heightGroupEnd - 1];
								for (int j = heightGroupEnd - 1; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = displaced;
								stage = 21;
							}
							else
							{
								if (listedCount == settings.displayAmount)
									listedCount--;
								for (int j = listedCount; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = displaced;
								heightGroupEnd++;
								listedCount++;
								stage = 20;
							}
						}
						else if (heightGroupEnd - centreGroupEnd < settings.displayAmount / 3)
						{
							if (listedCount == settings.displayAmount)
								listedCount--;
							for (int j = listedCount; j > heightGroupEnd; j--)
								listedPeaks[j] = listedPeaks[j - 1];
							listedPeaks[heightGroupEnd] = displaced;
							heightGroupEnd++;
							listedCount++;
							stage = 22;
						}
						else
						{
							//Too low for the full second group: on to the third group
							displaced2 = displaced;
							stage = 21;
						}
					}
					else if (stage == 0)
					{
						// A new candidate outside the centre zone, or one rejected by a full
						// centre group, tries the height group.
						int pos = centreGroupEnd;
						while (pos < heightGroupEnd && listedPeaks[pos].alt > elv)
							pos++;
						if (pos < heightGroupEnd)
						{
							if (heightGroupEnd - centreGroupEnd >= settings.displayAmount / 3)
							{
								displaced2 = listedPeaks[heightGroupEnd - 1];
								for (int j = heightGroupEnd - 1; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = candidate;
								stage = 21;
							}
							else
							{
								if (listedCount == settings.displayAmount)
									listedCount--;
								for (int j = listedCount; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = candidate;
								heightGroupEnd++;
								listedCount++;
								stage = 20;
							}
						}
						else if (heightGroupEnd - centreGroupEnd < settings.displayAmount / 3)
						{
							if (listedCount == settings.displayAmount)
								listedCount--;
							for (int j = listedCount; j > heightGroupEnd; j--)
								listedPeaks[j] = listedPeaks[j - 1];
							listedPeaks[heightGroupEnd] = candidate;
							heightGroupEnd++;
							listedCount++;
							stage = 22;
						}
					}

					// Stages 10, 12, 20 and 22 need nothing more. Only a still unplaced candidate,
					// stage 0, or an item pushed out of the height group, stage 21, reaches the
					// distance group.
					if (stage == 0)
					{
						int pos = heightGroupEnd;
						// The distance group is in ascending distance; an equal distance goes
						// after the existing items.
						while (pos < listedCount && listedPeaks[pos].dist < temp)
							pos++;
						if (pos < listedCount)
						{
							// While there is space the tail shifts right. On a full list the shift
							// stops at the last index, so the farthest item drops out.
							if (listedCount < settings.displayAmount)
							{
								for (int j = listedCount; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = candidate;
								listedCount++;
							}
							else
							{
								// Full list: the tail shifts into the last slot and overwrites the
								// farthest item.
								for (int j = listedCount - 1; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = candidate;
							}
						}
						else if (listedCount < settings.displayAmount)
						{
							// Appending fills the preallocated object at listedPeaks[listedCount] in place
							// instead of storing candidate.
							ItemClass last = listedPeaks[listedCount];
							last.peakIndex = candidate.peakIndex;
							last.offsetH = offsetH;
							last.ele = ele;
							last.dist = temp;
							last.alt = elv;
							listedCount++;
						}
					}
					else if (stage == 21)
					{
						// Same distance ordering as for a new candidate, but keyed on the
						// pushed-out item's distance.
						int pos = heightGroupEnd;
						while (pos < listedCount && listedPeaks[pos].dist < displaced2.dist)
							pos++;
						if (pos < listedCount)
						{
							if (listedCount < settings.displayAmount)
							{
								for (int j = listedCount; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = displaced2;
								listedCount++;
							}
							else
							{
								for (int j = listedCount - 1; j > pos; j--)
									listedPeaks[j] = listedPeaks[j - 1];
								listedPeaks[pos] = displaced2;
							}
						}
						else if (listedCount < settings.displayAmount)
						{
							// The pushed-out item is appended by reference, which replaces the
							// preallocated object in that slot.
							listedPeaks[listedCount] = displaced2;
							listedCount++;
						}
					}
				}
				else if (mode >= 1 && mode <= 4)
				{
					//Sorted list: 1 nearest first, 2 farthest first, 3 highest first, 4 highest view angle first
					int pos = 0;
					while (pos < listedCount)
					{
						ItemClass other = listedPeaks[pos];
						boolean before;
						if (mode == 1)
							before = other.dist < temp;
						else if (mode == 2)
							before = other.dist > temp;
						else if (mode == 3)
							before = other.alt > elv;
						else
							before = other.ele > ele;
						if (!before)
							break;
						pos++;
					}
					// An item sorting after every current one is kept only when there is still
					// space; on a full list it is dropped.
					if (pos < listedCount)
					{
						if (listedCount >= settings.displayAmount)
						{
							//List is full: the last item drops out
							for (int j = listedCount - 1; j > pos; j--)
								listedPeaks[j] = listedPeaks[j - 1];
							listedPeaks[pos] = candidate;
						}
						else
						{
							for (int j = listedCount; j > pos; j--)
								listedPeaks[j] = listedPeaks[j - 1];
							listedPeaks[pos] = candidate;
							listedCount++;
						}
					}
					else if (listedCount < settings.displayAmount)
					{
						ItemClass last = listedPeaks[listedCount];
						last.peakIndex = candidate.peakIndex;
						last.offsetH = offsetH;
						last.ele = ele;
						last.dist = temp;
						last.alt = elv;
						listedCount++;
					}
				}
				continue;
			}

			//The observer stands at this peak
			if (temp <= 30)
			{
				nearestPeak = visiblePeaks[i].index;
				pefLoader.nearbyPeakIndex = nearestPeak;
			}
		}
	}

	//Select and load the terrain tile files
	public final void loadTiles(double myLon, double myLat) throws IOException
	{
		//Search distance, at most 300 km
		float tilesearch = settings.distanceMax * 1000.0F * 1.4142135F;
		float searchDistance = tilesearch > 300000.0F ? 300000.0F : tilesearch;

		//North-west corner
		startPoint = new GlobalCoordinates(myLat, myLon);
		// Corner points come from the direct geodesic problem on WGS84 at the capped distance.
		endPoint = direct.calculateEndingGlobalCoordinates(wgs84ellipsoid, startPoint, 315.0, searchDistance);
		westEdge = endPoint.getLongitude();
		northEdge = endPoint.getLatitude();
		//South-east corner
		endPoint = direct.calculateEndingGlobalCoordinates(wgs84ellipsoid, startPoint, 135.0, searchDistance);
		double geoLon1 = endPoint.getLongitude();
		eastEdge = geoLon1;
		southEdge = endPoint.getLatitude();

		meridianShift = 0;

		//Crossing the 180 degree meridian
		if (myLon < -170.0 && westEdge > 170.0)
		{
			westEdge = westEdge - 360.0;
			meridianShift = -18;
		}
		else if (myLon > 170.0 && geoLon1 < -170.0)
		{
			eastEdge = geoLon1 + 360.0;
			meridianShift = 18;
		}
		//Check Western boundary
		if (Math.floor(myLon) - Math.floor(westEdge) > 2.0)
		{
			westEdge = Math.floor(myLon) - 2.0;
		}
		//Check Eastern boundary
		if (Math.floor(eastEdge) - Math.floor(myLon) > 2.0)
		{
			// The clamped east and north edges sit three degrees past the floor, because the floor
			// of the observer's tile is its west or south side.
			eastEdge = Math.floor(myLon) + 3.0;
		}
		//Check Northern boundary
		if (Math.floor(northEdge) - Math.floor(myLat) > 2.0)
		{
			northEdge = Math.floor(myLat) + 3.0;
		}
		//Check Southern boundary
		if (Math.floor(myLat) - Math.floor(southEdge) > 2.0)
		{
			southEdge = Math.floor(myLat) - 2.0;
		}

		//Drop northern rows without any tile file
		for (int j = (int) Math.ceil(northEdge) - 1; j > Math.floor(myLat); j--)
		{
			boolean found = false;
			for (int i = (int) Math.floor(westEdge); i < Math.ceil(eastEdge); i++)
			{
				if (new File(tilePath + tileFileName(i, j) + ".geo").exists())
				{
					found = true;
					break;
				}
			}
			if (found) break;

			// An edge already on a whole degree moves in by one degree; a fractional edge is
			// rounded in, which removes the same partial row.
			if (j + 1 == northEdge) northEdge = northEdge - 1.0;
			else northEdge = Math.floor(northEdge);
		}
		//Drop southern rows without any tile file
		for (int j = (int) Math.floor(southEdge); j < Math.floor(myLat); j++)
		{
			boolean found = false;
			for (int i = (int) Math.floor(westEdge); i < Math.ceil(eastEdge); i++)
			{
				if (new File(tilePath + tileFileName(i, j) + ".geo").exists())
				{
					found = true;
					break;
				}
			}
			if (found) break;

			if (j == southEdge) southEdge = southEdge + 1.0;
			else southEdge = Math.ceil(southEdge);
		}
		//Drop western columns without any tile file
		for (int j = (int) Math.floor(westEdge); j < Math.floor(myLon); j++)
		{
			boolean found = false;
			for (int i = (int) Math.ceil(northEdge) - 1; i >= Math.floor(southEdge); i--)
			{
				if (new File(tilePath + tileFileName(j, i) + ".geo").exists())
				{
					found = true;
					break;
				}
			}
			if (found) break;

			if (j == westEdge) westEdge = westEdge + 1.0;
			else westEdge = Math.ceil(westEdge);
		}
		//Drop eastern columns without any tile file
		for (int j = (int) Math.ceil(eastEdge) - 1; j > Math.floor(myLon); j--)
		{
			boolean found = false;
			for (int i = (int) Math.ceil(northEdge) - 1; i >= Math.floor(southEdge); i--)
			{
				if (new File(tilePath + tileFileName(j, i) + ".geo").exists())
				{
					found = true;
					break;
				}
			}
			if (found) break;

			if (j + 1 == eastEdge) eastEdge = eastEdge - 1.0;
			else eastEdge = Math.floor(eastEdge);
		}

		//Snap to grid
		westTileBound = Math.floor(westEdge);
		northTileBound = Math.ceil(northEdge);
		eastTileBound = Math.ceil(eastEdge);
		southTileBound = Math.floor(southEdge);

		//360 samples per degree
		latSamples = (int) (northTileBound - southTileBound) * 360;
		lonSamples = (int) (eastTileBound - westTileBound) * 360;
		// The old grid is released before the new one is allocated, so both do not have to stay
		// referenced together.
		Terrain = null;
		Terrain = new short[latSamples][lonSamples];
		geoText = "";
		geoTileVerified = false;
		geoTileAltAvailable = false;

		//Loading the files
		int tileRow = 0;
		// Tiles are read from the northernmost row down and from west to east, matching row 0 at
		// the north bound and column 0 at the west bound.
		for (int j = (int) Math.ceil(northEdge) - 1; j >= Math.floor(southEdge); j--)
		{
			int tileCol = 0;
			for (int i = (int) Math.floor(westEdge); i < Math.ceil(eastEdge); i++)
			{
				File tileFile = new File(tilePath + tileFileName(i, j) + ".geo");

				if (tileFile.exists())
				{
					geoTileAltAvailable = true;
					// Verified only when the tile containing the observer was found on disk.
					if (i == (int) Math.floor(myLon) && j == (int) Math.floor(myLat)) geoTileVerified = true;
					// Each tile starts with an 8-byte header: a layer byte, a text length byte and
					// 6 skipped bytes.
					DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(tileFile)));
					//Layer info
					int layer = in.readUnsignedByte();
					//Text length info
					int textLength = in.readUnsignedByte();
					in.skip(6L);
					//Elevation layer present
					if (layer == 49)
					{
						for (int a = 0; a < 360; a++)
						{
							for (int k = 0; k < 360; k++)
							{
								// Samples are little-endian 16-bit values, with the low byte
								// unsigned and the high byte signed; for example, bytes 0x10 then
								// 0x05 give 0x0510 = 1296.
								Terrain[tileRow * 360 + a][tileCol * 360 + k] = (short) (in.readUnsignedByte() | in.readByte() << 8);
							}
						}
					}
					else
					{
						for (int a = 0; a < 360; a++)
						{
							for (int k = 0; k < 360; k++)
							{
								Terrain[tileRow * 360 + a][tileCol * 360 + k] = -9999;
							}
						}
					}

					//Load the encrypted peak text
					if (textLength > 0)
					{
						// After the elevation block the rest of the file is read as single bytes
						// mapped to chars, which forms the Base64 text for Decrypt.
						StringBuilder geoStringBuilder = new StringBuilder();
						int geoCharacter;
						while ((geoCharacter = in.read()) != -1)
						{
							geoStringBuilder.append((char) geoCharacter);
						}
						String geoEncrypted = geoStringBuilder.toString();
						// Text of 10 characters or fewer is skipped, and a text length byte of 0
						// skips the read entirely.
						if (geoEncrypted.length() > 10)
						{
							String geoDecrypt;
							// Shifted column numbers are turned back into real longitudes, for
							// example -181 becomes 179, so the key matches the tile's own
							// coordinates.
							if (meridianShift == -18 && i < -180)
								geoDecrypt = Decrypt(j, i + 360, geoEncrypted);
							else if (meridianShift == 18 && i >= 180)
								geoDecrypt = Decrypt(j, i - 360, geoEncrypted);
							else
								geoDecrypt = Decrypt(j, i, geoEncrypted);
							geoText = geoText + geoDecrypt;
						}
					}
					in.close();
				}
				else //Fill in missing area
				{
					// Missing tiles become -9999, so lookups inside the box stay in range and
					// never block a sight line.
					for (int a = 0; a < 360; a++)
						for (int k = 0; k < 360; k++)
							Terrain[tileRow * 360 + a][tileCol * 360 + k] = -9999;
				}
				tileCol++;
			}
			tileRow++;
		}
	}

	//Tile file name string
	public static String tileFileName(int lon, int lat)
	{
		// Wraps longitude into -180..179 and clamps latitude to -90..89. For example, (11, 47)
		// gives "n47e011", (-3, -1) gives "s01w003", and (-181, 47) gives "n47e179".
		if (lon < -180) lon += 360;
		if (lon >= 180) lon -= 360;
		if (lat >= 90) lat = 89;
		if (lat < -90) lat = -90;

		String ret = "" + ((lat >= 0) ? String.format("n%02d", lat) : String.format("s%02d", -lat));
		ret += ((lon >= 0) ? String.format("e%03d", lon) : String.format("w%03d", -lon));
		return ret;
	}

	//Great circle distance
	public static double gc_distance(double myLon, double myLat, double lon, double lat)
	{
		// Spherical law of cosines on a 6371 km sphere; one degree of latitude along a meridian
		// gives about 111195 m. Its argument order is longitude before latitude.
		double lat2 = lat * Math.PI / 180.0;
		double sinLat2 = Math.sin(lat2);
		double lat1 = myLat * Math.PI / 180.0;
		double sinProduct = Math.sin(lat1) * sinLat2;
		double cosLat2 = Math.cos(lat2);
		double cosProduct = Math.cos(lat1) * cosLat2;
		return Math.acos(Math.cos(myLon * Math.PI / 180.0 - lon * Math.PI / 180.0) * cosProduct + sinProduct) * 6371000.0;
	}

	//Distance on the WGS-84 ellipsoid (Vincenty inverse formula)
	public static double vincentyDistance(double lon1, double lat1, double lon2, double lat2)
	{
		// The standard Vincenty inverse on WGS84. The constants are 1 - f, f, f / 16, and (a² -
		// b²) / b² split into two factors, with b the semi-minor axis.
		double L = Math.toRadians(lon2 - lon1);
		double U1 = Math.atan(Math.tan(Math.toRadians(lat1)) * 0.9966471893352525);
		double U2 = Math.atan(Math.tan(Math.toRadians(lat2)) * 0.9966471893352525);
		double sinU1 = Math.sin(U1);
		double cosU1 = Math.cos(U1);
		double sinU2 = Math.sin(U2);
		double cosU2 = Math.cos(U2);
		// At most 100 refinements of lambda. A loop that exits by exhausting the limit leaves
		// iterLimit at 0 and returns NaN.
		double iterLimit = 100.0;
		double lambda = L;
		double sinSigma;
		double cosSigma;
		double sigma;
		double cosSqAlpha;
		double cos2SigmaM;
		double cos2SigmaMTerm;
		while (true)
		{
			double sinLambda = Math.sin(lambda);
			double cosLambda = Math.cos(lambda);
			double term1 = cosU2 * sinLambda;
			double term2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
			sinSigma = Math.sqrt(term2 * term2 + term1 * term1);
			//Coincident points
			if (sinSigma == 0.0)
			{
				return 0.0;
			}
			double cosU1cosU2 = cosU1 * cosU2;
			cosSigma = cosLambda * cosU1cosU2 + sinU1 * sinU2;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha = cosU1cosU2 * sinLambda / sinSigma;
			cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
			cos2SigmaM = cosSigma - sinU1 * 2.0 * sinU2 / cosSqAlpha;
			//Equatorial line
			if (Double.isNaN(cos2SigmaM))
			{
				cos2SigmaM = 0.0;
			}
			double C = ((4.0 - 3.0 * cosSqAlpha) * 0.0033528106647474805 + 4.0) * (0.00020955066654671753 * cosSqAlpha);
			cos2SigmaMTerm = 2.0 * cos2SigmaM * cos2SigmaM - 1.0;
			double lambdaNext = ((C * cosSigma * cos2SigmaMTerm + cos2SigmaM) * (C * sinSigma) + sigma)
					* ((1.0 - C) * 0.0033528106647474805 * sinAlpha) + L;
			// Converged once lambda changes by no more than 1e-12 radians between passes.
			if (!(Math.abs(lambdaNext - lambda) > 1e-12))
			{
				break;
			}
			iterLimit -= 1.0;
			if (!(iterLimit > 0.0))
			{
				break;
			}
			lambda = lambdaNext;
		}
		//No convergence
		if (iterLimit == 0.0)
		{
			return Double.NaN;
		}
		// The series terms A and B follow, and the distance is b * A * (sigma - deltaSigma).
		double uSq = cosSqAlpha * 2.7233160610984375E11 / 4.040829998465916E13;
		double B = (((74.0 - 47.0 * uSq) * uSq - 128.0) * uSq + 256.0) * (uSq / 1024.0);
		return (sigma - ((cosSigma * cos2SigmaMTerm - (4.0 * cos2SigmaM * cos2SigmaM - 3.0) * ((sinSigma * 4.0 * sinSigma - 3.0) * (B / 6.0 * cos2SigmaM)))
				* (B / 4.0) + cos2SigmaM) * (B * sinSigma)) * (6356752.314245
				* ((((320.0 - 175.0 * uSq) * uSq - 768.0) * uSq + 4096.0) * (uSq / 16384.0) + 1.0));
	}

	//Calculate angular differences
	public static double angleDifference(double ang0, double ang1)
	{
		// Returns ang1 - ang0 folded once into -180..180. For example, ang0 350 and ang1 10 give
		// -340, which becomes 10 + 360 - 350 = 20. ang0 10 and ang1 350 give 340, which becomes
		// -20.
		double diff = ang1 - ang0;
		if (diff > 180.0)
		{
			diff -= 360.0;
		}
		else if (diff < -180.0)
		{
			diff = ang1 + 360.0 - ang0;
		}
		return diff;
	}

	//Decrypt the tile information
	public final String Decrypt(int geoj, int geoi, String encryptedString)
	{
		// Per-tile key characters derived from the tile's latitude row and longitude column. char2
		// falls in 5..127 and char3 in 2..65.
		char char2 = (char) ((geoj + 90) * 7 % 123 + 5);
		char char3 = (char) ((geoi + 180) * 13 / 5 % 64 + 2);

		// The shared buffer is changed in place, so the key depends only on the tile coordinates
		// passed here.
		stringBufferKey.setCharAt(7, '*');
		stringBufferKey.setCharAt(8, char2);
		stringBufferKey.setCharAt(14, char3);

		try
		{
			// The key bytes use the platform default charset. Any failure, including a key length
			// AES does not accept, bad Base64 or a padding error, returns an empty string, so that
			// tile contributes no peaks.
			SecretKeySpec geoKey = new SecretKeySpec(String.valueOf(stringBufferKey).getBytes(), "AES");
			Cipher ciphergeo = Cipher.getInstance("AES");
			ciphergeo.init(Cipher.DECRYPT_MODE, geoKey);
			return new String(ciphergeo.doFinal(Base64.decode(encryptedString.getBytes(), Base64.DEFAULT)));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	//Geoid separation from the 0.25 degree grid, bilinear interpolation
	public final float getGeoidSeparationElevation(double Lon, double Lat) throws IOException
	{
		// Longitude is normalised to 0..360; after that, only latitudes outside -90..90 reach the
		// -9996 result.
		if (Lon < 0.0)
			Lon += 360.0;
		if (Lon < 0.0 || Lon >= 360.0 || Lat < -90.0 || Lat > 90.0)
			return -9996.0F;

		// The grid has 1440 columns of 0.25 degrees, with row 0 at latitude 90. Latitude -90 is
		// forced to row 719 so that the row below, 720, is the last one read. For example,
		// latitude 47.1 gives row 171 and longitude 11.3 gives column 45.
		int row = (int) ((90.0 - Lat) / 0.25);
		if (Lat <= -90.0)
			row = 719;
		int col = (int) (Lon / 0.25);
		int nextCol = col + 1;
		if (Lon >= 359.75)
		{
			col = 1439;
			nextCol = 0;
		}
		// The cell's north-west corner; for the example above it lies at latitude 47.25 and
		// longitude 11.25.
		double cellLat = 90.0 - row * 0.25;
		double cellLon = col * 0.25;

		DataInputStream geoidInput = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.elevoffs)));
		double geoidOffsetTL;
		double geoidOffsetTR;
		double geoidOffsetBL;
		double geoidOffsetBR;
		if (col < nextCol)
		{
			// Each value is a 2-byte big-endian short in centimetres. Skipping 2876 bytes after
			// two reads, which is 2880 - 4, lands on the same column one row south. The example
			// skips (171 * 1440 + 45) * 2 = 492570 bytes.
			geoidInput.skip((row * 1440 + col) * 2);
			geoidOffsetTL = geoidInput.readShort() / 100.0;
			geoidOffsetTR = geoidInput.readShort() / 100.0;
			geoidInput.skip(2876);
			geoidOffsetBL = geoidInput.readShort() / 100.0;
			geoidOffsetBR = geoidInput.readShort() / 100.0;
		}
		else
		{
			//The cell wraps around to column 0
			geoidInput.skip(row * 1440 * 2);
			geoidOffsetTR = geoidInput.readShort() / 100.0;
			geoidInput.skip(2876);
			geoidOffsetTL = geoidInput.readShort() / 100.0;
			geoidOffsetBR = geoidInput.readShort() / 100.0;
			geoidInput.skip(2876);
			geoidOffsetBL = geoidInput.readShort() / 100.0;
		}
		geoidInput.close();

		// Bilinear weights inside the cell. In the example, the east weight is 0.05 / 0.25 = 0.2
		// and the south weight is (47.25 - 47.1) / 0.25 = 0.6.
		double eastWeight = (Lon - cellLon) / 0.25;
		double southWeight = (cellLat - Lat) / 0.25;
		double westWeight = 1.0 - eastWeight;
		double northWeight = 1.0 - southWeight;
		return (float) (westWeight * northWeight * geoidOffsetTL + (eastWeight * northWeight * geoidOffsetTR
				+ (eastWeight * southWeight * geoidOffsetBR + westWeight * southWeight * geoidOffsetBL)));
	}

	//Sort the peaks by distance and drop hidden ones
	public final void disPrio(double myLon, double myLat, double myAlt)
	{
		// Insertion sort by Vincenty distance; equal distances keep their loadedPeaks order. A NaN
		// distance compares false and so goes to the front.
		visiblePeaks = null;
		visiblePeaks = new PeakDistance[peaknum];
		visibleCount = 0;
		int i;
		for (i = 0; i < peaknum; i++)
		{
			PefIndex peak = loadedPeaks[i];
			float dist = (float) vincentyDistance(myLon, myLat, peak.lon, peak.lat);
			visiblePeaks[i] = new PeakDistance();
			int pos = 0;
			while (pos < i && visiblePeaks[pos].distance <= dist)
				pos++;
			if (pos < i)
			{
				for (int j = i; j > pos; j--)
					visiblePeaks[j] = visiblePeaks[j - 1];
				visiblePeaks[pos] = new PeakDistance();
			}
			visiblePeaks[pos].index = i;
			visiblePeaks[pos].distance = dist;
		}
		// visibleCount starts at peaknum; the hide passes below only shrink it.
		visibleCount = i;

		// Repeats the two hide passes from loadPeaks, this time at the real eye height instead of
		// 500 m above it.
		if (settings.hideInvisiblePoints)
		{
			//Drop peaks that cannot be told apart from a nearer main peak
			for (int i1 = 0; i1 < visibleCount; i1++)
			{
				for (int i2 = 0; i2 < i1; i2++)
				{
					PefIndex peak1 = loadedPeaks[visiblePeaks[i2].index];
					// Only category-1 peaks can hide another, and only peaks nearer in the sorted
					// list are tried. User peaks have type 99 and never hide anything.
					if (peak1.type / 10 == 1)
					{
						PefIndex peak2 = loadedPeaks[visiblePeaks[i1].index];
						if (!isSeparated(myLon, myLat, myAlt, peak1.lon, peak1.lat, peak1.elv, peak2.lon, peak2.lat, peak2.elv))
						{
							// Removal shifts the tail left, and i1 is decremented so the entry
							// moved into this slot is tested next.
							for (int i3 = i1 + 1; i3 < visibleCount; i3++)
								visiblePeaks[i3 - 1] = visiblePeaks[i3];
							visibleCount--;
							i1--;
							break;
						}
					}
				}
			}
			//Drop peaks hidden by the terrain
			for (int i1 = 0; i1 < visibleCount; i1++)
			{
				PefIndex peak = loadedPeaks[visiblePeaks[i1].index];
				// The terrain pass runs after the separation pass, so it only traces sight lines
				// for peaks that survived.
				if (!isVisibleFrom(myLon, myLat, myAlt, peak.lon, peak.lat, peak.elv))
				{
					for (int i2 = i1 + 1; i2 < visibleCount; i2++)
						visiblePeaks[i2 - 1] = visiblePeaks[i2];
					visibleCount--;
					i1--;
				}
			}
		}
	}

	//Peak data processing
	public final void loadPeaks(double myLon, double myLat, double surfaceElevation)
	{
		// An empty geoText splits into one empty line, which ends the tile loop at once.
		String[] line = geoText.split("\n");
		loadedPeaks = null;
		// Capacity is importAmount, capped at the number of tile lines plus 100. User and tile
		// peaks share it.
		int capacity = settings.importAmount;
		// For example, an importAmount of 500 with 80 text lines gives room for 180 peaks. A user
		// file can fill all of it, leaving no room for tile peaks.
		if (line.length + 100 < capacity)
		{
			capacity = line.length + 100;
		}
		loadedPeaks = new PefIndex[capacity];
		double[] peakDistances = new double[capacity];

		peaknum = 0;

		//User-specified peaks
		path = Environment.getExternalStorageDirectory() + "/Lannorex/user-specified.txt";
		if (new File(path).exists())
		{
			try
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
				String str;
				while ((str = br.readLine()) != null)
				{
					// User lines are '#'-separated: title#lat#lon#elevation, then optional label,
					// description and source. A bad number or a missing field ends reading of the
					// whole file but keeps the peaks read so far.
					if (str.length() < 15)
						continue;
					String[] userFields = str.split("#");
					float dis = (float) vincentyDistance(myLon, myLat, Float.valueOf(userFields[2]), Float.valueOf(userFields[1]));
					// A user peak within 30 m bypasses the distance range, but it is still dropped
					// when levelType99 is off.
					if (dis > 30 && (dis < settings.distanceMin * 1000.0F || dis > settings.distanceMax * 1000.0F))
						continue;
					// With settings.levelType99 false every user peak is skipped.
					if (!settings.levelType99)
						continue;
					if (peaknum >= capacity)
						break;
					float elv = Float.valueOf(userFields[3]);

					//Insert sorted by distance
					loadedPeaks[peaknum] = new PefIndex();
					int pos = 0;
					// Inserted in distance order using the parallel peakDistances array; equal distances go
					// after earlier ones.
					while (pos < peaknum && peakDistances[pos] <= dis)
						pos++;
					if (pos < peaknum)
					{
						for (int j = peaknum; j > pos; j--)
						{
							loadedPeaks[j] = loadedPeaks[j - 1];
							peakDistances[j] = peakDistances[j - 1];
						}
						loadedPeaks[pos] = new PefIndex();
					}
					loadedPeaks[pos].type = 99;
					loadedPeaks[pos].title = userFields[0];
					try
					{
						// Estimated label width: 8 per character plus 3 per extra UTF-8 byte, plus
						// 6. "Zugspitze" gives 9 * 8 + 6 = 78, and two 3-byte characters give 4 *
						// 3 + 16 + 6 = 34.
						int charCount = loadedPeaks[pos].title.getBytes("ISO8859-1").length;
						int utf8Length = userFields[0].getBytes("UTF-8").length;
						loadedPeaks[pos].labelWidth = (short) ((utf8Length - charCount) * 3 + charCount * 8 + 6);
					}
					catch (UnsupportedEncodingException e)
					{
						loadedPeaks[pos].labelWidth = (short) (userFields[0].getBytes().length * 8 + 6);
					}
					loadedPeaks[pos].lat = Float.valueOf(userFields[1]);
					// Brings longitudes into the same shifted range as the tile bounds, so the
					// grid lookups in isVisibleFrom land inside the grid.
					if (meridianShift == 18 && Float.valueOf(userFields[2]) < -170.0F)
						loadedPeaks[pos].lon = Float.valueOf(userFields[2]) + 360.0F;
					else if (meridianShift == -18 && Float.valueOf(userFields[2]) > 170.0F)
						loadedPeaks[pos].lon = Float.valueOf(userFields[2]) - 360.0F;
					else
						loadedPeaks[pos].lon = Float.valueOf(userFields[2]);
					loadedPeaks[pos].elv = elv;
					// Optional fields are set by count, and absent ones are left null for the
					// display code.
					if (userFields.length <= 4)
					{
						loadedPeaks[pos].label = null;
						loadedPeaks[pos].description = null;
						loadedPeaks[pos].source = null;
					}
					else if (userFields.length == 5)
					{
						loadedPeaks[pos].label = userFields[4];
						loadedPeaks[pos].description = null;
						loadedPeaks[pos].source = null;
					}
					else if (userFields.length == 6)
					{
						loadedPeaks[pos].label = userFields[4];
						loadedPeaks[pos].description = userFields[5];
						loadedPeaks[pos].source = null;
					}
					else
					{
						loadedPeaks[pos].label = userFields[4];
						loadedPeaks[pos].description = userFields[5];
						loadedPeaks[pos].source = userFields[6];
					}
					peakDistances[pos] = dis;
					peaknum++;
				}
				br.close();
			}
			catch (NumberFormatException | ArrayIndexOutOfBoundsException | IOException e)
			{
			}
		}

		//Peaks from the tile files
		for (int inp = 0; inp < line.length && peaknum < capacity && line[inp].length() >= 20; inp++)
		{
			String[] fields = line[inp].split("\t");
			int type = Integer.valueOf(fields[0]);
			// Tile peaks use the spherical distance and user peaks the ellipsoidal one; both feed
			// the same insertion order.
			float dis = (float) gc_distance(myLon, myLat, Float.valueOf(fields[3]), Float.valueOf(fields[2]));
			double peakElevation = Float.valueOf(fields[4]);
			//Height of the observer above the peak
			float altdif = (float) (surfaceElevation - peakElevation);

			// Peaks within 30 m skip the range and smart filters, except for category 2.
			if (!(dis <= 30) || type / 10 == 2)
			{
				if (dis < settings.distanceMin * 1000.0F || dis > settings.distanceMax * 1000.0F)
					continue;
				if (settings.smartDetermination)
				{
					int category = type / 10;
					// Category 2 needs the observer at least 300 m above it, and categories 4 and
					// 8 at least 100 m above.
					if (category == 2 && altdif < 300.0F || (category == 4 || category == 8) && altdif < 100.0F)
						continue;
					//Less important items only up to a certain distance
					if (dis > 500000 && (type % 10 == 1 || type % 10 == 9))
						continue;
					if (dis > 200000.0F && (type % 10 == 2 || type % 10 == 5))
						continue;
					if (dis > 100000.0F && (type % 10 == 3 || type % 10 == 6))
						continue;
					if (dis > 50000.0F && (type % 10 == 4 || type % 10 == 7))
						continue;
					if (dis > 25000.0F && type % 10 == 8 || dis > 20000.0F && (type == 61 || type == 65
							|| type == 69 || type == 71 || type == 75 || type == 79 || type == 81
							|| type == 85 || type == 89) || dis > 10000.0F && (type == 62 || type == 66
							|| type == 72 || type == 76 || type == 82 || type == 86) || dis > 5000.0F
							&& (type == 63 || type == 67 || type == 73 || type == 77 || type == 83
							|| type == 87) || dis > 3000.0F && (type == 64 || type == 68 || type == 74
							|| type == 78 || type == 84 || type == 88))
						continue;
				}
			}

			//Categories switched off in the settings
			if (type == 11)
			{
				if (!settings.levelType11)
					continue;
			}
			else if (type == 12)
			{
				if (!settings.levelType12)
					continue;
			}
			else
			{
				int category = type / 10;
				boolean hidden;
				if (category == 1)
					hidden = !settings.levelType10;
				else if (type == 21)
					hidden = !settings.levelType21;
				else if (category == 2)
					hidden = !settings.levelType20;
				else if (category == 3)
					hidden = !settings.levelType30;
				else if (category == 4 || category == 8)
					hidden = !settings.levelType40;
				else
					hidden = (category == 5 || category == 6) && !settings.levelType50;
				if (hidden)
					continue;
			}

			//Insert sorted by distance
			loadedPeaks[peaknum] = new PefIndex();
			int pos = 0;
			while (pos < peaknum && peakDistances[pos] <= dis)
				pos++;
			if (pos < peaknum)
			{
				for (int j = peaknum; j > pos; j--)
				{
					loadedPeaks[j] = loadedPeaks[j - 1];
					peakDistances[j] = peakDistances[j - 1];
				}
				loadedPeaks[pos] = new PefIndex();
			}
			// The type is stored as a byte, after it was already parsed as an int for filtering.
			loadedPeaks[pos].type = Byte.valueOf(fields[0]);
			loadedPeaks[pos].title = fields[1];
			try
			{
				int charCount = loadedPeaks[pos].title.getBytes("ISO8859-1").length;
				int utf8Length = fields[1].getBytes("UTF-8").length;
				loadedPeaks[pos].labelWidth = (short) ((utf8Length - charCount) * 3 + charCount * 8 + 6);
			}
			catch (UnsupportedEncodingException e)
			{
				loadedPeaks[pos].labelWidth = (short) (fields[1].getBytes().length * 8 + 6);
			}
			loadedPeaks[pos].lat = Float.valueOf(fields[2]);

			if (meridianShift == 18 && Float.valueOf(fields[3]) < -170.0F)
				loadedPeaks[pos].lon = Float.valueOf(fields[3]) + 360.0F;
			else if (meridianShift == -18 && Float.valueOf(fields[3]) > 170.0F)
				loadedPeaks[pos].lon = Float.valueOf(fields[3]) - 360.0F;
			else
				loadedPeaks[pos].lon = Float.valueOf(fields[3]);

			loadedPeaks[pos].elv = Float.valueOf(fields[4]);
			if (fields.length <= 5)
			{
				loadedPeaks[pos].label = null;
				loadedPeaks[pos].description = null;
				loadedPeaks[pos].source = null;
			}
			else if (fields.length == 6)
			{
				loadedPeaks[pos].label = fields[5];
				loadedPeaks[pos].description = null;
				loadedPeaks[pos].source = null;
			}
			else if (fields.length == 7)
			{
				loadedPeaks[pos].label = fields[5];
				loadedPeaks[pos].description = fields[6];
				loadedPeaks[pos].source = null;
			}
			else
			{
				loadedPeaks[pos].label = fields[5];
				loadedPeaks[pos].description = fields[6];
				loadedPeaks[pos].source = fields[7];
			}

			// Bracketed tokens in the title, label, description and source are replaced by
			// localized strings from the app resources.
			if (loadedPeaks[pos].title.equals("[Unnamed]"))
			{
				loadedPeaks[pos].title = context.getResources().getString(R.string.Language_UnnamedMount);
			}

			// Description is only examined when a label exists, and source only when a description
			// exists, matching the order in which the optional fields appear.
			if (loadedPeaks[pos].label != null)
			{
				if (loadedPeaks[pos].label.equals("[*EH]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Approximate_Elevation);
				}
				else if (loadedPeaks[pos].label.equals("[*EP]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Approximate_Location);
				}
				else if (loadedPeaks[pos].label.equals("[*EPH]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Approximate_ElevationLocation);
				}
				else if (loadedPeaks[pos].label.equals("[MT_M]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_M);
				}
				else if (loadedPeaks[pos].label.equals("[MT_C]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_C);
				}
				else if (loadedPeaks[pos].label.equals("[MT_C2]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_C2);
				}
				else if (loadedPeaks[pos].label.equals("[MT_N]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_N);
				}
				else if (loadedPeaks[pos].label.equals("[MT_NE]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_NE);
				}
				else if (loadedPeaks[pos].label.equals("[MT_E]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_E);
				}
				else if (loadedPeaks[pos].label.equals("[MT_SE]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_SE);
				}
				else if (loadedPeaks[pos].label.equals("[MT_S]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_S);
				}
				else if (loadedPeaks[pos].label.equals("[MT_SW]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_SW);
				}
				else if (loadedPeaks[pos].label.equals("[MT_W]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_W);
				}
				else if (loadedPeaks[pos].label.equals("[MT_NW]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_NW);
				}
				else if (loadedPeaks[pos].label.equals("[MT_Cross]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_Cross);
				}
				else if (loadedPeaks[pos].label.equals("[MT_High1]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_High1);
				}
				else if (loadedPeaks[pos].label.equals("[MT_High2]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_High2);
				}
				else if (loadedPeaks[pos].label.equals("[MT_NonHigh]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_NonHigh);
				}
				else if (loadedPeaks[pos].label.equals("[MT_Trig1]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_Trig1);
				}
				else if (loadedPeaks[pos].label.equals("[MT_Trig2]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_Trig2);
				}
				else if (loadedPeaks[pos].label.equals("[MT_Trig3]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_Trig3);
				}
				else if (loadedPeaks[pos].label.equals("[MT_Trig4]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_Trig4);
				}
				else if (loadedPeaks[pos].label.equals("[MT_Trig5]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_Trig5);
				}
				else if (loadedPeaks[pos].label.equals("[MT_Mark1]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Mount_Mark1);
				}
				else if (loadedPeaks[pos].label.equals("[LO1]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Lookout_Lookout);
				}
				else if (loadedPeaks[pos].label.equals("[LO2]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Lookout_Viewpoint);
				}
				else if (loadedPeaks[pos].label.equals("[LOT]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Lookout_LookoutTower);
				}
				else if (loadedPeaks[pos].label.equals("[LOS]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Lookout_LookoutSite);
				}
				else if (loadedPeaks[pos].label.equals("[CT1]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Lookout_CommTower);
				}
				else if (loadedPeaks[pos].label.equals("[CT2]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Lookout_RadioTower);
				}
				else if (loadedPeaks[pos].label.length() > 5 && loadedPeaks[pos].label.substring(0, 5).equals("[*AN]"))
				{
					loadedPeaks[pos].label = context.getResources().getString(R.string.Language_Alias) + loadedPeaks[pos].label.substring(5);
				}
				else if (loadedPeaks[pos].label.length() > 5 && loadedPeaks[pos].label.substring(0, 4).equals(settings.languageTags))
				{
					//Name in the user's language: swap it with the title
					String swapping = loadedPeaks[pos].label.substring(4);
					loadedPeaks[pos].label = loadedPeaks[pos].title;
					loadedPeaks[pos].title = swapping;
					// labelWidth is recomputed because the title has changed.
					try
					{
						int charCount = swapping.getBytes("ISO8859-1").length;
						int utf8Length = swapping.getBytes("UTF-8").length;
						loadedPeaks[pos].labelWidth = (short) ((utf8Length - charCount) * 3 + charCount * 8 + 6);
					}
					catch (UnsupportedEncodingException e)
					{
						loadedPeaks[pos].labelWidth = (short) (swapping.getBytes().length * 8 + 6);
					}
				}

				if (loadedPeaks[pos].description != null)
				{
					if (loadedPeaks[pos].description.equals("[*EH]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Approximate_Elevation);
					}
					else if (loadedPeaks[pos].description.equals("[*EP]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Approximate_Location);
					}
					else if (loadedPeaks[pos].description.equals("[*EPH]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Approximate_ElevationLocation);
					}
					else if (loadedPeaks[pos].description.equals("[MT_M]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_M);
					}
					else if (loadedPeaks[pos].description.equals("[MT_C]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_C);
					}
					else if (loadedPeaks[pos].description.equals("[MT_C2]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_C2);
					}
					else if (loadedPeaks[pos].description.equals("[MT_N]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_N);
					}
					else if (loadedPeaks[pos].description.equals("[MT_NE]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_NE);
					}
					else if (loadedPeaks[pos].description.equals("[MT_E]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_E);
					}
					else if (loadedPeaks[pos].description.equals("[MT_SE]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_SE);
					}
					else if (loadedPeaks[pos].description.equals("[MT_S]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_S);
					}
					else if (loadedPeaks[pos].description.equals("[MT_SW]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_SW);
					}
					else if (loadedPeaks[pos].description.equals("[MT_W]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_W);
					}
					else if (loadedPeaks[pos].description.equals("[MT_NW]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_NW);
					}
					else if (loadedPeaks[pos].description.equals("[MT_Cross]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_Cross);
					}
					else if (loadedPeaks[pos].description.equals("[MT_High1]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_High1);
					}
					else if (loadedPeaks[pos].description.equals("[MT_High2]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_High2);
					}
					else if (loadedPeaks[pos].description.equals("[MT_NonHigh]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_NonHigh);
					}
					else if (loadedPeaks[pos].description.equals("[MT_Trig1]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_Trig1);
					}
					else if (loadedPeaks[pos].description.equals("[MT_Trig2]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_Trig2);
					}
					else if (loadedPeaks[pos].description.equals("[MT_Trig3]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_Trig3);
					}
					else if (loadedPeaks[pos].description.equals("[MT_Trig4]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_Trig4);
					}
					else if (loadedPeaks[pos].description.equals("[MT_Trig5]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_Trig5);
					}
					else if (loadedPeaks[pos].description.equals("[MT_Mark1]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Mount_Mark1);
					}
					else if (loadedPeaks[pos].description.equals("[LO1]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Lookout_Lookout);
					}
					else if (loadedPeaks[pos].description.equals("[LO2]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Lookout_Viewpoint);
					}
					else if (loadedPeaks[pos].description.equals("[LOT]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Lookout_LookoutTower);
					}
					else if (loadedPeaks[pos].description.equals("[LOS]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Lookout_LookoutSite);
					}
					else if (loadedPeaks[pos].description.equals("[CT1]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Lookout_CommTower);
					}
					else if (loadedPeaks[pos].description.equals("[CT2]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Lookout_RadioTower);
					}
					else if (loadedPeaks[pos].description.length() > 5 && loadedPeaks[pos].description.substring(0, 5).equals("[*AN]"))
					{
						loadedPeaks[pos].description = context.getResources().getString(R.string.Language_Alias) + loadedPeaks[pos].description.substring(5);
					}
					else if (loadedPeaks[pos].description.length() > 5 && loadedPeaks[pos].description.substring(0, 4).equals(settings.languageTags))
					{
						String swapping = loadedPeaks[pos].description.substring(4);
						loadedPeaks[pos].description = loadedPeaks[pos].title;
						loadedPeaks[pos].title = swapping;
						try
						{
							int charCount = swapping.getBytes("ISO8859-1").length;
							int utf8Length = swapping.getBytes("UTF-8").length;
							loadedPeaks[pos].labelWidth = (short) ((utf8Length - charCount) * 3 + charCount * 8 + 6);
						}
						catch (UnsupportedEncodingException e)
						{
							loadedPeaks[pos].labelWidth = (short) (swapping.getBytes().length * 8 + 6);
						}
					}

					if (loadedPeaks[pos].source != null)
					{
						if (loadedPeaks[pos].source.equals("[*EH]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Approximate_Elevation);
						}
						else if (loadedPeaks[pos].source.equals("[*EP]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Approximate_Location);
						}
						else if (loadedPeaks[pos].source.equals("[*EPH]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Approximate_ElevationLocation);
						}
						else if (loadedPeaks[pos].source.equals("[MT_M]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_M);
						}
						else if (loadedPeaks[pos].source.equals("[MT_C]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_C);
						}
						else if (loadedPeaks[pos].source.equals("[MT_C2]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_C2);
						}
						else if (loadedPeaks[pos].source.equals("[MT_N]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_N);
						}
						else if (loadedPeaks[pos].source.equals("[MT_NE]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_NE);
						}
						else if (loadedPeaks[pos].source.equals("[MT_E]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_E);
						}
						else if (loadedPeaks[pos].source.equals("[MT_SE]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_SE);
						}
						else if (loadedPeaks[pos].source.equals("[MT_S]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_S);
						}
						else if (loadedPeaks[pos].source.equals("[MT_SW]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_SW);
						}
						else if (loadedPeaks[pos].source.equals("[MT_W]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_W);
						}
						else if (loadedPeaks[pos].source.equals("[MT_NW]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_NW);
						}
						else if (loadedPeaks[pos].source.equals("[MT_Cross]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_Cross);
						}
						else if (loadedPeaks[pos].source.equals("[MT_High1]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_High1);
						}
						else if (loadedPeaks[pos].source.equals("[MT_High2]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_High2);
						}
						else if (loadedPeaks[pos].source.equals("[MT_NonHigh]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_NonHigh);
						}
						else if (loadedPeaks[pos].source.equals("[MT_Trig1]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_Trig1);
						}
						else if (loadedPeaks[pos].source.equals("[MT_Trig2]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_Trig2);
						}
						else if (loadedPeaks[pos].source.equals("[MT_Trig3]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_Trig3);
						}
						else if (loadedPeaks[pos].source.equals("[MT_Trig4]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_Trig4);
						}
						else if (loadedPeaks[pos].source.equals("[MT_Trig5]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_Trig5);
						}
						else if (loadedPeaks[pos].source.equals("[MT_Mark1]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Mount_Mark1);
						}
						else if (loadedPeaks[pos].source.equals("[LO1]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Lookout_Lookout);
						}
						else if (loadedPeaks[pos].source.equals("[LO2]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Lookout_Viewpoint);
						}
						else if (loadedPeaks[pos].source.equals("[LOT]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Lookout_LookoutTower);
						}
						else if (loadedPeaks[pos].source.equals("[LOS]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Lookout_LookoutSite);
						}
						else if (loadedPeaks[pos].source.equals("[CT1]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Lookout_CommTower);
						}
						else if (loadedPeaks[pos].source.equals("[CT2]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Lookout_RadioTower);
						}
						else if (loadedPeaks[pos].source.length() > 5 && loadedPeaks[pos].source.substring(0, 5).equals("[*AN]"))
						{
							loadedPeaks[pos].source = context.getResources().getString(R.string.Language_Alias) + loadedPeaks[pos].source.substring(5);
						}
						else if (loadedPeaks[pos].source.length() > 5 && loadedPeaks[pos].source.substring(0, 4).equals(settings.languageTags))
						{
							String swapping = loadedPeaks[pos].source.substring(4);
							loadedPeaks[pos].source = loadedPeaks[pos].title;
							loadedPeaks[pos].title = swapping;
							try
							{
								int charCount = swapping.getBytes("ISO8859-1").length;
								int utf8Length = swapping.getBytes("UTF-8").length;
								loadedPeaks[pos].labelWidth = (short) ((utf8Length - charCount) * 3 + charCount * 8 + 6);
							}
							catch (UnsupportedEncodingException e)
							{
								loadedPeaks[pos].labelWidth = (short) (swapping.getBytes().length * 8 + 6);
							}
						}
					}
				}
			}
			// The distance is written at the final slot, keeping peakDistances parallel to
			// loadedPeaks for the next insertion.
			peakDistances[pos] = dis;
			peaknum++;
		}

		// This pre-filter tests from 500 m above the surface. That raises every sight line, so
		// terrain hides fewer peaks here than in the later disPrio pass.
		if (settings.hideInvisiblePoints)
		{
			//Drop peaks that cannot be told apart from a nearer main peak
			for (int i2 = 0; i2 < peaknum; i2++)
			{
				// Only earlier, and so nearer, category-1 peaks can hide a later one; the first
				// peak that hides it ends the inner loop.
				for (int i3 = 0; i3 < i2; i3++)
				{
					PefIndex peak1 = loadedPeaks[i3];
					if (peak1.type / 10 == 1)
					{
						PefIndex peak2 = loadedPeaks[i2];
						if (!isSeparated(myLon, myLat, surfaceElevation + 500.0, peak1.lon, peak1.lat, peak1.elv, peak2.lon, peak2.lat, peak2.elv))
						{
							for (int i4 = i2 + 1; i4 < peaknum; i4++)
							{
								loadedPeaks[i4 - 1] = loadedPeaks[i4];
								peakDistances[i4 - 1] = peakDistances[i4];
							}
							peaknum--;
							i2--;
							break;
						}
					}
				}
			}
			//Drop peaks hidden by the terrain
			for (int i2 = 0; i2 < peaknum; i2++)
			{
				PefIndex peak = loadedPeaks[i2];
				if (!isVisibleFrom(myLon, myLat, surfaceElevation + 500.0, peak.lon, peak.lat, peak.elv))
				{
					for (int i3 = i2 + 1; i3 < peaknum; i3++)
						loadedPeaks[i3 - 1] = loadedPeaks[i3];
					peaknum--;
					i2--;
				}
			}
		}
		// Recording the longitude makes fixLongitude - loadedLongitude small, which switches off
		// the first-load trigger in refreshVisibility.
		loadedLongitude = myLon;
	}
}
