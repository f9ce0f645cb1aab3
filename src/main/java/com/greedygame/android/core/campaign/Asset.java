package com.greedygame.android.core.campaign;

import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Object representation of the asset object along with a reference to the unit data object.
 * <p>
 * Includes the asset type and a reference to the unit data.
 *
 * @exclude
 */
public class Asset {

	// JSON KEYS FOR ASSETS OBJECT
	private static final String DATA = "data";
	private static final String TYPE = "type";

	// FOR THE ASSET TYPE SPECIFYING THE UNIT DO BE USED TO DISPLAY
	private UnitData mUnitData;

	private Type mType;

	// TAG
	private static final String TAG = "AsetObj";

	/**
	 * The asset stays invalid when the type is not a known value, or when the data object is
	 * missing or fails UnitData validation. Campaign drops such assets.
	 */
	Asset(JSONObject assetObj) {
		mType = Type.valueFor(assetObj.optString(TYPE));
		JSONObject unitObj = assetObj.optJSONObject(DATA);

		if (unitObj == null) {
			Logger.d(TAG, "[ERROR] No raw data was found in asset. Cannot create unit data");
		} else {
			UnitData data = new UnitData(unitObj);

			if (data.isValid()) {
				mUnitData = data;
			}
		}
	}

	boolean isValid() {
		return mUnitData != null && mType != null;
	}

	/**
	 * @return Returns the associated unit data along with it.
	 */
	public UnitData getUnitData() {
		return mUnitData;
	}

	public Type getType() {
		return mType;
	}

	enum Type {
		NATIVE("native"),
		FLOAT("float");

		private static final Map<String, Type> map = new HashMap<>();

		static {
			for (Type type : values()) {
				map.put(type.value, type);
			}
		}

		private final String value;

		Type(String type) {
			this.value = type;
		}

		/**
		 * The lookup is exact and case-sensitive. An empty, unknown or differently cased type
		 * returns null, which makes the asset invalid.
		 */
		public static Type valueFor(String typeStr) {
			return map.get(typeStr);
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
