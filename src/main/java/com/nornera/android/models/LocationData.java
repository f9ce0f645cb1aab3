/*
 * Collects the inputs of one location request through setters and turns them into a
 * LocationDataProto.Data message in toProto. The inputs are app and advertising identifiers, BSSID
 * scan results with their time, an Android fix, an address, sensors, particles, events and the
 * server's previous results. Setters can be called in any order, since toProto reads only the
 * state present when it runs. Null inputs are left out of the message, while timestamps fall back
 * to 0 and the accuracy level to NONE. Equality and hashing look only at the two timestamps, so
 * instances with the same scan time and fix time are equal whatever else they hold.
 */
package com.nornera.android.models;

import com.nornera.android.private_.LocaleParams;
import com.nornera.android.private_.LocationEvent;
import com.nornera.android.private_.LocationResultProto;
import com.nornera.android.private_.ParticleProto;
import com.nornera.android.private_.PlatformProto;
import com.nornera.android.private_.RequestProto;
import com.nornera.android.private_.ScanProto;
import com.nornera.android.private_.ScanResult;
import com.nornera.android.private_.ScanSignalProto;
import com.nornera.android.private_.Sensor;
import com.nornera.android.private_.SensorProtos;
import com.nornera.android.private_.LocationDataProto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationData {
	
	private String                       appId;
	private Long                         indoorTimestamp;
	/**
	 * Starts as an empty list; setScanResults may replace it with null, which toProto and toString
	 * take as no scan.
	 */
	private List<ScanResult>             scanResults = new ArrayList<ScanResult>();
	private List<LocationDataProto.Signal> signals;
	private List<Sensor>                 sensors;
	private String                       advertisingId;
	private SerializableAddress          address;
	private android.location.Location    geoLocation;
	/**
	 * Set only from the fix in setGeoLocation; hashCode and equals read this field, while
	 * getOutdoorTimestamp and toProto read the time straight from geoLocation.
	 */
	private Long                         outdoorTimestamp;
	/**
	 * Stays 0 unless setLocationPermission is called, and toProto sends 0 as accuracy NONE.
	 */
	private int                          locationPermission;
	private List<ParticleProto.Particle>         particles;
	private Boolean                      mocked;
	private Long                         sessionTimestamp;
	private List<SensorProtos.LocationBatch> sensorBatches;
	private List<LocationEvent>          locationEvents;
	private boolean                      stepDetectorEnabled;
	private List<LocationResultProto.AddressEntry> lastResults;
	private Long                         lastRequestTime;

	public List<ScanResult> getScanResults() {
		return scanResults;
	}

	/**
	 * Returns 0 until setScanResults has been called.
	 */
	public long getIndoorTimestamp() {
		return (indoorTimestamp != null) ? indoorTimestamp : 0;
	}

	/**
	 * An empty list counts the same as null, and toProto then adds no scan signals.
	 */
	public boolean hasScanResults() {
		return getScanResults() != null && getScanResults().size() > 0;
	}

	public boolean hasGeoLocation() {
		return geoLocation != null;
	}

	/**
	 * True with at least one scan result or an Android fix; an address alone does not count.
	 */
	public boolean hasLocation() {
		return hasScanResults() || hasGeoLocation();
	}

	public Double getLongitude() {
		return (geoLocation != null) ? geoLocation.getLongitude() : null;
	}

	public Double getLatitude() {
		return (geoLocation != null) ? geoLocation.getLatitude() : null;
	}

	public android.location.Location getGeoLocation() {
		return geoLocation;
	}

	/**
	 * Reads the fix's own time rather than the outdoorTimestamp field, and returns 0 without a
	 * fix.
	 */
	public long getOutdoorTimestamp() {
		return (geoLocation != null) ? geoLocation.getTime() : 0;
	}

	public SerializableAddress getAddress() {
		return address;
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * The list and its timestamp are replaced together, so indoorTimestamp always belongs to the
	 * list last set. The list reference is kept as given.
	 */
	public void setScanResults(List<ScanResult> scanResults, long timestamp) {
		this.scanResults = scanResults;
		this.indoorTimestamp = timestamp;
	}

	public void setAddress(SerializableAddress address) {
		this.address = address;
	}

	/**
	 * The argument must not be null, because getTime is called on it straight away.
	 */
	public void setGeoLocation(android.location.Location geoLocation) {
		this.geoLocation = geoLocation;
		this.outdoorTimestamp = geoLocation.getTime();
	}

	public void setSignals(List<LocationDataProto.Signal> signals) {
		this.signals = signals;
	}

	public void setSensors(List<Sensor> sensors) {
		this.sensors = sensors;
	}

	public void setLocationPermission(int locationPermission) {
		this.locationPermission = locationPermission;
	}

	public void setParticles(List<ParticleProto.Particle> particles) {
		this.particles = particles;
	}

	public void setSessionTimestamp(Long sessionTimestamp) {
		this.sessionTimestamp = sessionTimestamp;
	}

	public void setMocked(Boolean mocked) {
		this.mocked = mocked;
	}

	public void setSensorBatches(List<SensorProtos.LocationBatch> sensorBatches) {
		this.sensorBatches = sensorBatches;
	}

	public void setLocationEvents(List<LocationEvent> locationEvents) {
		this.locationEvents = locationEvents;
	}

	public void setStepDetectorEnabled(boolean stepDetectorEnabled) {
		this.stepDetectorEnabled = stepDetectorEnabled;
	}

	/**
	 * The server's earlier results, sent back to it.
	 */
	public void setLastResults(List<LocationResultProto.AddressEntry> lastResults) {
		this.lastResults = lastResults;
	}

	public void setLastRequestTime(Long lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}

	/**
	 * Builds a fresh message on each call, writing each optional field only when its source is
	 * non-null, so unset inputs leave the proto field at its default.
	 */
	public LocationDataProto.Data toProto() {

		final LocationDataProto.Data.Builder data = LocationDataProto.Data.newBuilder();

		// Request info always carries the ANDROID platform and the fixed version values below; the
		// app id and advertising id are added only when set.
		RequestProto.RequestInfo.Builder requestInfoBuilder = RequestProto.RequestInfo.newBuilder()
				.setPlatform(PlatformProto.Platform.ANDROID);
		if (appId != null) {
			requestInfoBuilder.setAppId(appId);
		}
		if (advertisingId != null) {
			requestInfoBuilder.setAdvertisingId(advertisingId);
		}

		requestInfoBuilder.setSdkVersion("2.3.10");
		requestInfoBuilder.setVersionCode(20310);
		data.setRequestInfo(requestInfoBuilder.build());

		if (hasGeoLocation()) {
			data.setLatitude(geoLocation.getLatitude())
					.setLongitude(geoLocation.getLongitude());
			// A fix that reports no accuracy leaves the proto accuracy unset rather than 0.
			if(geoLocation.hasAccuracy()) {
				data.setAccuracy(geoLocation.getAccuracy());
			}
		}

		// Both timestamps are always written, with 0 standing for no scan or no fix.
		data.setIndoorTimestamp(getIndoorTimestamp());
		data.setOutdoorTimestamp(getOutdoorTimestamp());

		// An empty list stands in when there are no scans, so the loop needs no null check. Each
		// result becomes a ScanSignal that holds a Scan with its BSSID, plus the signal level.
		for (ScanResult localScanResult : hasScanResults() ? getScanResults() : Collections.<ScanResult>emptyList()) {
			ScanProto.Scan.Builder scan = ScanProto.Scan.newBuilder()
					.setBssid(localScanResult.getBssid());
			ScanSignalProto.ScanSignal.Builder scanSignal = ScanSignalProto.ScanSignal.newBuilder()
					.setScan(scan)
					.setStrength(localScanResult.getLevel());
			// Secured is set only when true and the timestamp only when present, so false and
			// missing values stay at the proto default.
			if (localScanResult.isSecured()) {
				scanSignal.setSecured(localScanResult.isSecured());
			}
			if (localScanResult.hasTimestamp()) {
				scanSignal.setTimestamp(localScanResult.getTimestamp());
			}
			data.addScanSignal(scanSignal.build());
		}

		if (signals != null) {
			data.addAllSignals(signals);
		}

		// Sensors are converted one by one with their own toProto, unlike signals, particles and
		// batches, which are already protos and are added in bulk.
		if (sensors != null) {
			for (Sensor sensor : sensors) {
				data.addSensor(sensor.toProto());
			}
		}

		if (particles != null) {
			data.addAllParticles(particles);
		}

		if (sessionTimestamp != null) {
			data.setSessionTimestamp(sessionTimestamp);
		}

		if (mocked != null) {
			data.setMocked(mocked);
		}

		if (sensorBatches != null) {
			data.addAllSensorBatches(sensorBatches);
		}
		if (locationEvents != null) {
			for (LocationEvent event : locationEvents) {
				data.addLocationEvents(LocationDataProto.Event.newBuilder().setAngle(event.getAngle())
						.setStartTime(event.getStartTime()).setDuration(event.getDuration()));
			}
		}
		data.setStepDetectorEnabled(stepDetectorEnabled);
		if (lastResults != null) {
			data.addAllLastResults(lastResults);
		}
		if (lastRequestTime != null) {
			data.setLastRequestTime(lastRequestTime);
		}

		// Each address part is sent only when non-null; the locale is first converted through
		// LocaleParams.
		if (address != null) {
			if (address.getCountryCode() != null) {
				data.setCountryCode(address.getCountryCode());
			}
			if (address.getCountryName() != null) {
				data.setCountryName(address.getCountryName());
			}
			if (address.getAdminArea() != null) {
				data.setAdminArea(address.getAdminArea());
			}
			if (address.getSubAdminArea() != null) {
				data.setSubAdminArea(address.getSubAdminArea());
			}
			if (address.getLocality() != null) {
				data.setLocality(address.getLocality());
			}
			if (address.getSubLocality() != null) {
				data.setSubLocality(address.getSubLocality());
			}
			if (address.getThoroughfare() != null) {
				data.setThoroughfare(address.getThoroughfare());
			}
			if (address.getSubThoroughfare() != null) {
				data.setSubThoroughfare(address.getSubThoroughfare());
			}
			if (address.getPostalCode() != null) {
				data.setPostalCode(address.getPostalCode());
			}
			if (address.getLocale() != null) {
				data.setLocale(LocaleParams.fromLocale(address.getLocale()));
			}
		}

		// permission values as in AccuracyLevels.Level
		LocationDataProto.Accuracy level;
		// Example: 2 gives FINE, while an unset permission stays 0 and gives NONE, as 3 or -1
		// would.
		switch (locationPermission) {
			case 1:
				level = LocationDataProto.Accuracy.COARSE;
				break;
			case 2:
				level = LocationDataProto.Accuracy.FINE;
				break;
			default:
				level = LocationDataProto.Accuracy.NONE;
		}
		data.setAccuracyLevel(level);

		return data.build();
	}

	@Override
	public int hashCode() {
		// Hashes only the two timestamps, matching equals. With both null the result is (0 + 31) *
		// 31 = 961; with indoorTimestamp 1 and no outdoor time it is (1 + 31) * 31 = 992.
		int result = (indoorTimestamp == null ? 0 : indoorTimestamp.hashCode()) + 31;
		return result * 31 + (outdoorTimestamp == null ? 0 : outdoorTimestamp.hashCode());
	}
	
	/**
	 * Two instances are equal when indoorTimestamp and outdoorTimestamp match, with null equal
	 * only to null; scans, coordinates and every other field are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		
		if(obj == null) {
			return false;
		}
		
		if (!(obj instanceof LocationData)) {
			return false;
		}
		
		final LocationData other = (LocationData) obj;
		
		if (indoorTimestamp == null) {
			if(other.indoorTimestamp != null) {
				return false;
			}
		} else if(!indoorTimestamp.equals(other.indoorTimestamp)) {
			return false;
		}
		
		if (outdoorTimestamp == null) {
			if(other.outdoorTimestamp != null) {
				return false;
			}
		} else if(!outdoorTimestamp.equals(other.outdoorTimestamp)) {
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() {
		// Shows identifiers, timestamps, scans, address, fix and permission; signals, sensors,
		// particles and the other lists are left out.
		return "LocationData{" +
			   "appId='" + appId + '\'' +
			   ", indoorTimestamp=" + indoorTimestamp +
			   ", scanResults=" + scanResults +
			   ", advertisingId='" + advertisingId + '\'' +
			   ", address=" + address +
			   ", geoLocation=" + geoLocation +
			   ", outdoorTimestamp=" + outdoorTimestamp +
			   ", location permission=" + locationPermission +
			   '}';
	}
	
}
