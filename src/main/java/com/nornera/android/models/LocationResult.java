/*
 * Holds one position answer: map coordinates (x, y, floor, precision, angle, retail id, map
 * orientation and scale), latitude and longitude, an address, a confidence level and particles,
 * each group with its timestamp. Values come in through parseFromJSON or setLocation and
 * setPosition. They go out as JSON (full or compact), a protobuf Result, a Location or a
 * PositionSample. toJSON writes the same keys parseFromJSON reads, so a JSON round trip keeps
 * every field that toJSON writes. copyBasicTo and copyLocationTo move the map half and the
 * geographic half of one result into another, so a target can be merged from two sources.
 */
package com.nornera.android.models;

import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.log.LogTags;
import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.models.util.Jsonable;
import com.nornera.android.private_.DebugFlags;
import com.nornera.android.private_.LocaleParams;
import com.nornera.android.private_.LocationResultProto;
import com.nornera.android.private_.ParticleProto;
import com.nornera.android.private_.PositionSample;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult implements Jsonable, Serializable {

	private final static String TAG = LogTags.getTag(LocationResult.class);

	/**
	 * Boxed so that null means not known; the has... checks, the serializers and toProto skip null
	 * values.
	 */
	private Float x;
	private Float y;
	private Integer floor;
	private Float angle;
	private String retailId;

	private Double mapOrientation;
	private Double mapScale;

	/**
	 * 0 means no time, and both JSON writers leave in_ts and out_ts out when they are 0.
	 */
	private long inTimestamp;
	private long outTimestamp;

	private Double latitude;
	private Double longitude;

	private Double precision;
	/**
	 * Starts as an empty address so hasData and the serializers can read it before one is set;
	 * parseFromJSON replaces it with a new one on every call.
	 */
	private SerializableAddress address = new SerializableAddress();

	/**
	 * Because particles is transient, Java serialization drops it while this timestamp survives,
	 * so a deserialized result can have a particle timestamp but null particles.
	 */
	private Long particlesTimestamp;
	private transient List<ParticleProto.Particle> particles;

	/**
	 * Compared with AccuracyLevels.Level.COARSE in isAccurate and written to JSON as cs_level.
	 */
	private Integer csLevel;

	/**
	 * The server's results to send back with the next request, the server's time of this request
	 * (may be null) and the time of this result.
	 */
	private transient List<LocationResultProto.AddressEntry> lastResults;
	private Long requestTime;
	private long timestamp;

	public LocationResult() {
	}

	/**
	 * Fields absent from the JSON keep their defaults; malformed input is handled as described at
	 * parseFromJSON.
	 */
	public LocationResult(JSONObject json) throws InvalidMappingException {
		parseFromJSON(json);
	}

	public Float getX() { return x; }

	public Float getY() {
		return y;
	}

	public Integer getFloor() { return floor; }

	public String getRetailId() {
		return retailId;
	}

	public long getInTimestamp() {
		return inTimestamp;
	}

	public long getOutTimestamp() {
		return outTimestamp;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public List<ParticleProto.Particle> getParticles() {
		return particles;
	}

	public Long getParticlesTimestamp() {
		return particlesTimestamp;
	}

	public SerializableAddress getAddress() {
		return address;
	}

	public Integer getCsLevel() {
		return csLevel;
	}

	public List<LocationResultProto.AddressEntry> getLastResults() {
		return lastResults;
	}

	public void setLastResults(List<LocationResultProto.AddressEntry> lastResults) {
		this.lastResults = lastResults;
	}

	public Long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Long requestTime) {
		this.requestTime = requestTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns null unless x, y, floor and precision are all set; the angle is not carried over.
	 */
	@Nullable
	public PositionSample toLocationFix() {
		if (!hasPosition()) {
			return null;
		}
		else return new PositionSample(x, y, floor, precision);
	}

	public boolean hasLatLng() {
		return latitude != null && longitude != null;
	}

	/**
	 * True with a retail id, a complete latitude and longitude pair, or a non-empty address; map
	 * coordinates alone do not count.
	 */
	public boolean hasData() {
		return hasRetailId() || hasLatLng() || !address.isEmpty();
	}

	public boolean hasPosition() {
		return precision != null && x != null && y != null && floor != null;
	}

	public boolean hasRetailId() {
		return getRetailId() != null;
	}

	/**
	 * Example: csLevel 1 or 2 gives true, while 0 or null gives false. Although the return type is
	 * a boxed Boolean, the value is never null.
	 */
	public Boolean isAccurate() {
		return csLevel != null && csLevel >= AccuracyLevels.Level.COARSE;
	}

	public Double getMapOrientation() {
		return mapOrientation;
	}

	public Double getMapScale() {
		return mapScale;
	}

	public void setAngle(Float angle) {
		this.angle = angle;
	}

	/**
	 * Latitude, longitude and the fix time are taken together, so outTimestamp always matches the
	 * coordinates; the address is left untouched.
	 */
	public void setLocation(android.location.Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		outTimestamp = location.getTime();
	}

	/**
	 * All four position fields are replaced at once, so hasPosition then depends only on what the
	 * sample returns.
	 */
	public void setPosition(PositionSample position) {
		x = position.getX();
		y = position.getY();
		floor = position.getFloor();
		precision = position.getPrecision();
	}

	public void setAddress(SerializableAddress address) {
		this.address = address;
	}

	@Override
	public JSONObject parseToJSON() {
		return toJSON(null);
	}

	/**
	 * Writes every set field under short keys (floor as z, angle as ang) into the accumulator, or
	 * into a new object when it is null, overwriting keys already there. The address adds its own
	 * keys to the same flat object. A failure stops writing at that point and is logged only when
	 * DebugFlags.isDebug() is true, so the returned object can be partial.
	 */
	public JSONObject toJSON(JSONObject accumulator) {

		JSONObject json = (accumulator != null ? accumulator : new JSONObject());

		try {

			if (x != null) {
				json.put("x", x);
			}

			if (y != null) {
				json.put("y", y);
			}

			if (floor != null) {
				json.put("z", floor);
			}

			if (precision != null) {
				json.put("precision", precision);
			}

			if (angle != null) {
				json.put("ang", angle);
			}

			if (retailId != null) {
				json.put("retail_id", retailId);
			}

			if (mapOrientation != null) {
				json.put("map_orientation", mapOrientation);
			}

			if (mapScale != null) {
				json.put("map_scale", mapScale);
			}

			if (inTimestamp != 0) {
				json.put("in_ts", inTimestamp);
			}

			if (outTimestamp != 0) {
				json.put("out_ts", outTimestamp);
			}

			if (latitude != null) {
				json.put("lat", latitude);
			}

			if (longitude != null) {
				json.put("lng", longitude);
			}

			if (address != null) {
				address.parseToJSON(json);
			}

			if (csLevel != null) {
				json.put("cs_level", csLevel);
			}

			if (particles != null) {
				// This local array shadows the field, hence this.particles in the loop; each
				// particle becomes an object with x, y, z and weight.
				JSONArray particles = new JSONArray();
				for (ParticleProto.Particle particle : this.particles) {
					JSONObject pObj = new JSONObject();
					pObj.put("x", particle.getX());
					pObj.put("y", particle.getY());
					pObj.put("z", particle.getZ());
					pObj.put("weight", particle.getWeight());
					particles.put(pObj);
				}
				json.put("particles", particles);
			}

			if (particlesTimestamp != null) {
				json.put("part_ts", particlesTimestamp);
			}

		} catch (InvalidMappingException | JSONException e) {
			if (DebugFlags.isDebug()) {
				Log.e(TAG, "Invalid LocationResult json mapping",
						new InvalidMappingException("Invalid LocationResult json mapping", e));
			}
		}

		return json;
	}


	/**
	 * Uses the same keys as toJSON but leaves out angle, map orientation and scale, cs_level, and
	 * the particles with their timestamp; it always starts from a new object.
	 */
	public JSONObject toCompactJSON() {
		JSONObject json = new JSONObject();

		try {

			if (x != null) {
				json.put("x", x);
			}

			if (y != null) {
				json.put("y", y);
			}

			if (floor != null) {
				json.put("z", floor);
			}

			if (precision != null) {
				json.put("precision", precision);
			}

			if (retailId != null) {
				json.put("retail_id", retailId);
			}

			if (inTimestamp != 0) {
				json.put("in_ts", inTimestamp);
			}

			if (outTimestamp != 0) {
				json.put("out_ts", outTimestamp);
			}

			if (latitude != null) {
				json.put("lat", latitude);
			}

			if (longitude != null) {
				json.put("lng", longitude);
			}

			if (address != null) {
				address.parseToJSON(json);
			}

		} catch (InvalidMappingException | JSONException e) {
			if (DebugFlags.isDebug()) {
				Log.e(TAG, "Invalid LocationResult json mapping",
					new InvalidMappingException("Invalid LocationResult json mapping", e));
			}
		}

		return json;
	}

	/**
	 * Reads each key only when it is present, so missing keys keep the current values, except the
	 * address, which is always rebuilt from the same flat object. A JSONException, for example
	 * from a non-numeric x, ends parsing at that point. Fields read before it keep their new
	 * values and the rest keep their old ones. The error is logged in debug mode and not thrown.
	 */
	@Override
	public void parseFromJSON(JSONObject json) throws InvalidMappingException {
		try {

			if (json.has("x")) {
				// Numbers are read as double and narrowed to float; for example 1.23456789 becomes
				// about 1.2345679.
				x = (float) json.getDouble("x");
			}

			if (json.has("y")) {
				y = (float) json.getDouble("y");
			}

			if (json.has("z")) {
				floor = json.getInt("z");
			}

			if (json.has("precision")) {
				precision = json.getDouble("precision");
			}

			if (json.has("ang")) {
				angle = (float) json.getDouble("ang");
			}

			if (json.has("in_ts")) {
				inTimestamp = json.getLong("in_ts");
			}

			if (json.has("retail_id")) {
				retailId = json.getString("retail_id");
			}

			if (json.has("map_orientation")) {
				mapOrientation = json.getDouble("map_orientation");
			}

			if (json.has("map_scale")) {
				mapScale = json.getDouble("map_scale");
			}

			if (json.has("lat")) {
				latitude = json.getDouble("lat");
			}

			if (json.has("lng")) {
				longitude = json.getDouble("lng");
			}

			if (json.has("out_ts")) {
				outTimestamp = json.getLong("out_ts");
			}

			address = new SerializableAddress();
			address.parseFromJSON(json);

			if (json.has("cs_level")) {
				csLevel = json.getInt("cs_level");
			}

			if (json.has("particles")) {
				// A new list replaces any earlier particles. Each entry needs x, y, z and weight,
				// or parsing stops there and part_ts is not read.
				particles = new ArrayList<>();
				JSONArray jParticles = json.getJSONArray("particles");
				for (int i = 0; i < jParticles.length(); i++) {
					JSONObject jParticle = jParticles.getJSONObject(i);
					ParticleProto.Particle.Builder particle = ParticleProto.Particle.newBuilder()
							.setX(jParticle.getDouble("x"))
							.setY(jParticle.getDouble("y"))
							.setZ(jParticle.getInt("z"))
							.setWeight(jParticle.getDouble("weight"));
					particles.add(particle.build());
				}
			}

			if (json.has("part_ts")) {
				particlesTimestamp = json.getLong("part_ts");
			}

		} catch (JSONException e) {
			InvalidMappingException throwable = new InvalidMappingException("Invalid LocationResult json mapping", e);
			if (DebugFlags.isDebug()) {
				Log.e(TAG, "Invalid LocationResult json mapping", throwable);
			}
		}
	}

	/**
	 * Copies the map-position fields and their timestamp onto target by reference; target's angle,
	 * csLevel, particles and geographic fields stay as they were.
	 */
	public void copyBasicTo(LocationResult target) {
		target.x = this.x;
		target.y = this.y;
		target.floor = this.floor;
		target.precision = this.precision;
		target.retailId = this.retailId;
		target.mapOrientation = this.mapOrientation;
		target.mapScale = this.mapScale;
		target.inTimestamp = this.inTimestamp;
	}

	/**
	 * Copies the geographic half, with the address object shared rather than cloned, so later
	 * changes to it show in both results. Both copy methods write retailId, so either order leaves
	 * target with this result's retail id.
	 */
	public void copyLocationTo(LocationResult target) {
		target.address = this.address;
		target.latitude = this.latitude;
		target.longitude = this.longitude;
		target.retailId = this.retailId;
		target.outTimestamp = this.outTimestamp;
	}

	/**
	 * Leaves out precision, angle, the timestamps, the map fields, csLevel and particles.
	 */
	@Override
	public String toString() {
		return "LocationResult{" +
				"mX=" + x +
				", mY=" + y +
				", mFloor=" + floor +
				", mRetailId='" + retailId + '\'' +
				", mLatitude=" + latitude +
				", mLongitude=" + longitude +
				", mAddress=" + address +
				'}';
	}

	/**
	 * csLevel and particles are left out, as in hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing getClass means a subclass instance is never equal to a plain LocationResult.
		if (o == null || getClass() != o.getClass()) return false;

		LocationResult that = (LocationResult) o;

		// particlesTimestamp, lastResults, requestTime and timestamp are also outside the
		// comparison.
		if (inTimestamp != that.inTimestamp) return false;
		if (outTimestamp != that.outTimestamp) return false;
		if (address != null ? !address.equals(that.address) : that.address != null) return false;
		if (angle != null ? !angle.equals(that.angle) : that.angle != null) return false;
		if (floor != null ? !floor.equals(that.floor) : that.floor != null) return false;
		if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) return false;
		if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
			return false;
		if (precision != null ? !precision.equals(that.precision) : that.precision != null)
			return false;
		if (retailId != null ? !retailId.equals(that.retailId) : that.retailId != null) return false;
		if (x != null ? !x.equals(that.x) : that.x != null) return false;
		if (y != null ? !y.equals(that.y) : that.y != null) return false;
		if (mapOrientation != null ? !mapOrientation.equals(that.mapOrientation) : that.mapOrientation != null)
			return false;
		if (mapScale != null ? !mapScale.equals(that.mapScale) : that.mapScale != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the thirteen fields that equals compares, each null counted as 0, in a chain
		// multiplied by 31; each long is folded by xor of its high and low halves.
		int result = x != null ? x.hashCode() : 0;
		result = 31 * result + (y != null ? y.hashCode() : 0);
		result = 31 * result + (floor != null ? floor.hashCode() : 0);
		result = 31 * result + (precision != null ? precision.hashCode() : 0);
		result = 31 * result + (angle != null ? angle.hashCode() : 0);
		result = 31 * result + (retailId != null ? retailId.hashCode() : 0);
		result = 31 * result + (mapOrientation != null ? mapOrientation.hashCode() : 0);
		result = 31 * result + (mapScale != null ? mapScale.hashCode() : 0);
		result = 31 * result + (int) (inTimestamp ^ (inTimestamp >>> 32));
		result = 31 * result + (int) (outTimestamp ^ (outTimestamp >>> 32));
		result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
		result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
		result = 31 * result + (address != null ? address.hashCode() : 0);
		return result;
	}

	/**
	 * Passes the fields to Location.Builder as they are, nulls included; map orientation, scale,
	 * csLevel and particles are not passed.
	 */
	public Location toLocation() {
		return new Location.Builder()
				.setX(x)
				.setY(y)
				.setFloor(floor)
				.setAngle(angle)
				.setPrecision(precision)
				.setRetailId(retailId)
				.setLatitude(latitude)
				.setLongitude(longitude)
				.setAddress(address)
				.setInTimestamp(inTimestamp)
				.setOutTimestamp(outTimestamp)
				.build();
	}

	/**
	 * Latitude, longitude and outTimestamp go out only when both coordinates are set. The map
	 * position goes out as a Particle, with z as floor and weight as precision, together with
	 * inTimestamp, only when hasPosition holds. So a result with x and y but no floor sends
	 * neither the position nor inTimestamp.
	 */
	public LocationResultProto.Result toProto() {

		final LocationResultProto.Result.Builder resultBuilder = LocationResultProto.Result.newBuilder();

		if (hasLatLng()) {
			resultBuilder.setOutTimestamp(outTimestamp);
			resultBuilder.setLatitude(latitude);
			resultBuilder.setLongitude(longitude);
		}

		if (retailId != null) resultBuilder.setRetailId(retailId);
		// The double map values are narrowed to float for the message.
		if (mapOrientation != null) resultBuilder.setMapOrientation(mapOrientation.floatValue());
		if (mapScale != null) resultBuilder.setMapScale(mapScale.floatValue());

		if (hasPosition()) {
			resultBuilder.setInTimestamp(inTimestamp);
			resultBuilder.setPosition(ParticleProto.Particle.newBuilder()
				.setX(x)
				.setY(y)
				.setZ(floor)
				.setWeight(precision)
				.build());
		}

		// Address parts are added one by one, each only when non-null, with the locale converted
		// through LocaleParams.
		if (address != null) {
			if (address.getSubLocality() != null) resultBuilder.setSubLocality(address.getSubLocality());
			if (address.getLocality() != null) resultBuilder.setLocality(address.getLocality());
			if (address.getAdminArea() != null) resultBuilder.setAdminArea(address.getAdminArea());
			if (address.getSubAdminArea() != null)
				resultBuilder.setSubAdminArea(address.getSubAdminArea());
			if (address.getCountryCode() != null)
				resultBuilder.setCountryCode(address.getCountryCode());
			if (address.getLocale() != null)
				resultBuilder.setLocale(LocaleParams.fromLocale(address.getLocale()));
			if (address.getPostalCode() != null)
				resultBuilder.setPostalCode(address.getPostalCode());
			if (address.getThoroughfare() != null)
				resultBuilder.setThoroughfare(address.getThoroughfare());
			if (address.getSubThoroughfare() != null)
				resultBuilder.setSubThoroughfare(address.getSubThoroughfare());
			if (address.getCountryName() != null)
				resultBuilder.setCountryName(address.getCountryName());
		}

		return resultBuilder.build();
	}
}
