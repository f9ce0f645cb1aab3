package com.nornera.android.models.util;

import android.content.Context;
import android.util.Log;

import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.Base64Codec;
import com.nornera.android.private_.CryptoCodec;
import com.nornera.android.private_.DebugFlags;
import com.nornera.android.log.LogTags;
import com.nornera.android.private_.PreferencesManager;
import com.nornera.android.private_.PreferencesManager.PrefsEditor;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the model as JSON in one preferences entry named by getUniqueName. The encoding flag and
 * encoding type sit beside it, plus a version and a save timestamp for each identifier.
 */
public abstract class PersistableModel extends JsonSerializable
{
	private static final String TAG = LogTags.getTag(PersistableModel.class);

	// Serial version UID
	private static final long serialVersionUID = -6455676309149894145L;

	/**
	 * Key to save and retrieve persistable model version.
	 */
	private static final String KEY_VERSION = "version";

	/**
	 * Key to save and retrieve persistable model timestamp.
	 */
	private static final String KEY_SAVE_TIMESTAMP = "save_timestamp";

	/**
	 * Key to save and retrieve persistable model object.
	 */
	private static final String KEY_OBJECT = "object";

	/**
	 * Key to retrieve and save if object is encoded using cryptography.
	 */
	private static final String KEY_ENCODING_ENABLED = "crypt";

	/**
	 * Key to retrieve and save the encoding type used.
	 */
	private static final String KEY_ENCODING_TYPE = "encoding_type";

	/**
	 * No encoding was used.
	 */
	private static final int ENCODING_TYPE_NONE = 0;

	/**
	 * Cryptography was used to store the object.
	 */
	private static final int ENCODING_TYPE_CRYPTOGRAPHY = 1;

	/**
	 * Base-64 was used to store the object.
	 */
	private static final int ENCODING_TYPE_BASE_64 = 2;

	/**
	 * Persistable model version
	 */
	private int mVersion;

	/**
	 * Flag to determine if the model contains sensitive information, hence, it must be encrypted.
	 */
	private boolean mEncodingEnabled;

	/**
	 * Time after which the saved object expires and is deleted; 0 means it never expires.
	 */
	public long getValidateTime()
	{
		// The default of 0 means the saved object never expires. Overrides are compared with the
		// age of the save in milliseconds.
		return 0L;
	}

	/**
	 * Constructor.
	 *
	 * @param version persistable model version
	 */
	public PersistableModel(int version)
	{
		this(version, false);
	}

	/**
	 * Constructor.
	 *
	 * @param version           persistable model version
	 * @param containsSensitive flag to determine if the model contains sensitive information, hence, it must be
	 *                          encrypted
	 */
	public PersistableModel(int version, boolean containsSensitive)
	{
		mVersion = version;
		mEncodingEnabled = containsSensitive;
	}

	/**
	 * Saves an object.
	 *
	 * @param context An {@link Context} object.
	 * @return true if succeed, false otherwise.
	 */
	protected synchronized boolean save(Context context)
	{
		boolean result = false;

		try
		{
			// A mapping failure is only logged in debug builds and is reported to the caller as
			// false.
			result = save(getPrefsEntry(context), this, mVersion, mEncodingEnabled, KEY_OBJECT);
		}
		catch(InvalidMappingException e)
		{
			if(DebugFlags.isDebug()) Log.w(TAG, e);
		}

		return result;
	}

	/**
	 * Saves an object.
	 *
	 * @param context An {@link Context} object.
	 * @return true if succeed, false otherwise.
	 */
	protected synchronized boolean save(Context context, String identifier)
	{
		boolean result = false;

		try
		{
			result = save(getPrefsEntry(context), this, mVersion, mEncodingEnabled, identifier);
		}
		catch(InvalidMappingException e)
		{
			if(DebugFlags.isDebug()) Log.w(TAG, e);
		}

		return result;
	}


	/**
	 * Restores an object.
	 *
	 * @param context An {@link Context} object.
	 * @return true if succeed, false otherwise.
	 */
	protected synchronized boolean restore(Context context)
	{
		return restore(context, KEY_OBJECT);
	}

	/**
	 * Restores an object.
	 *
	 * @param context An {@link Context} object.
	 * @return true if succeed, false otherwise.
	 */
	protected synchronized boolean restore(Context context, String identifier)
	{
		boolean result = false;

		// Encoding flag and encoding type are shared by every identifier saved under this model
		// name. The version and timestamp keys are per identifier; an identifier saved before it
		// had its own version key goes by the shared one.
		PrefsEditor entry = getPrefsEntry(context);

		// With no stored version nothing was ever saved, so this returns false without touching
		// the entry.
		if(entry.contains(createKey(identifier, KEY_VERSION)) || entry.contains(KEY_VERSION))
		{
			try
			{
				// Check if objects have the same version

				int savedVersion = getSavedVersion(entry, identifier);

				// A matching version restores the object directly. Any other version goes through
				// the upgrade or downgrade handlers.
				if(mVersion == savedVersion)
				{
					// Try to restore the object as a model

					if(restore(entry, this, mVersion, getValidateTime(), identifier))
					{
						result = true;
					}
				}
				else
				{
					// Read the saved object as JSON

					String json = entry.getStringOrDefault(identifier, null);

					// Decrypt saved json

					boolean encryption = entry.getBoolean(KEY_ENCODING_ENABLED, false);

					// Decoding follows the stored flag, not mEncodingEnabled, so data saved with a
					// different sensitivity setting is still read back. If the flag is false and
					// nothing is stored under identifier, json reaches the handlers as null.
					if(encryption)
					{
						json = decodeJson(entry, json);
					}

					// Call handlers for according method (upgrade or downgrade)

					if(mVersion > savedVersion)
					{
						// The handlers must fill this object's fields from json, because this
						// object is what gets resaved below.
						onUpgrade(savedVersion, json);
					}
					else
					{
						onDowngrade(savedVersion, json);
					}

					// Resave the object in the current version

					save(entry, this, mVersion, mEncodingEnabled, identifier);

					// This reports success whatever the resave returns. Only an exception makes it
					// false.
					result = true;
				}
			}
			catch(Throwable e)
			{
				// Catching Throwable means decoding errors and exceptions thrown by a handler also
				// end as false.
				if(DebugFlags.isDebug()) Log.w(TAG, e);
			}
		}

		return result;
	}

	/**
	 * Deletes the current saved object.
	 *
	 * @param context An {@link Context} object.
	 * @return True if succeeded, false otherwise.
	 */
	protected synchronized boolean clear(Context context)
	{
		// This clears the whole entry for this model name, covering every identifier saved under
		// it.
		return getPrefsEntry(context).clear();
	}

	/**
	 * Gets the preferences entry corresponding to this instance.
	 *
	 * @param context An {@link Context} object.
	 * @return {@link PrefsEditor} object.
	 */
	private PrefsEditor getPrefsEntry(Context context)
	{
		return PreferencesManager.getInstance(context).getEditor(PrefsKeys.getKey(getUniqueName()));
	}

	/**
	 * Extracts the values from the given model and save them in memory.
	 *
	 * @param entry                 The preferences entry to save the data.
	 * @param object                The json serializable object.
	 * @param version               The model version.
	 * @param isEncodingEnabled A flag to determine if the model contains sensitive information, hence, it must be
	 *                              encrypted.
	 * @return True if succeed, false otherwise.
	 * @throws InvalidMappingException
	 */
	private static boolean save(PrefsEditor entry, JsonSerializable object, int version,
								boolean isEncodingEnabled, String identifier) throws InvalidMappingException
	{
		// Json object to string

		String json = object.parseToJSON().toString();

		// Store it encrypted if encryption is enabled

		int encodingType = ENCODING_TYPE_NONE;

		// If encryption throws, nothing is saved: sensitive data is never stored readable. The
		// stored type tells decodeJson which codec to reverse.
		if(isEncodingEnabled)
		{
			try
			{
				json = CryptoCodec.encrypt(json);
				encodingType = ENCODING_TYPE_CRYPTOGRAPHY;
			}
			catch(Exception e)
			{
				throw new InvalidMappingException("The sensitive model could not be encrypted.", e);
			}
		}

		// Save

		return entry
				.putString(identifier, json)
				.putLong(createKey(identifier, KEY_SAVE_TIMESTAMP), System.currentTimeMillis())
				.putInt(createKey(identifier, KEY_VERSION), version)
				.putBoolean(KEY_ENCODING_ENABLED, isEncodingEnabled)
				.putInt(KEY_ENCODING_TYPE, encodingType)
				.save();
	}

	/**
	 * The parts are joined with no separator, so "object" plus "save_timestamp" gives
	 * "objectsave_timestamp".
	 */
	private static String createKey(String identifier, String str)
	{
		StringBuilder builder = new StringBuilder(identifier);
		builder.append(str);

		return builder.toString();
	}

	/**
	 * Recover the saved values from memory and set it to the given model.
	 *
	 * @param entry   The preferences entry to save the data.
	 * @param object  The json serializable object.
	 * @param version The model version.
	 * @return True if succeed, false otherwise.
	 * @throws GeneralSecurityException
	 * @throws JSONException
	 * @throws InvalidMappingException
	 */
	private static boolean restore(PrefsEditor entry, JsonSerializable object, int version, long validateTime, String identifier)
			throws GeneralSecurityException, JSONException, InvalidMappingException
	{
		// Throws InvalidMappingException when required keys are missing or versions differ.
		// Returns false only when the stored string reads as null.
		boolean result = false;

		// Contains objects

		if(entry.contains(identifier)
				&& (entry.contains(createKey(identifier, KEY_VERSION)) || entry.contains(KEY_VERSION))
				&& entry.contains(KEY_ENCODING_ENABLED))
		{
			// Check the version

			int savedVersion = getSavedVersion(entry, identifier);

			if(version == savedVersion)
			{
				// The expiry check runs before the read, so a cleared expired entry is not parsed.
				deleteExpiredEntry(entry, identifier, validateTime);

				// Json

				String json = entry.getStringOrDefault(identifier, null);

				if(json != null)
				{
					if(entry.getBoolean(KEY_ENCODING_ENABLED, false))
					{
						json = decodeJson(entry, json);
					}

					object.parseFromJSON(new JSONObject(json));

					result = true;
				}
			}
			else
			{
				throw new InvalidMappingException(
						"The saved model and the current model has different versions.");
			}
		}
		else
		{
			throw new InvalidMappingException(
					"The saved model must contain \"version\", \"cryptography_enabled\" and the json \"object\"");
		}

		return result;
	}

	private static int getSavedVersion(PrefsEditor entry, String identifier)
	{
		return entry.getInt(createKey(identifier, KEY_VERSION), entry.getInt(KEY_VERSION, 0));
	}

	private static String decodeJson(PrefsEditor entry, String json) throws GeneralSecurityException
	{
		// Entries that have no type key are treated as encrypted.
		int encodingType = entry.getInt(KEY_ENCODING_TYPE, ENCODING_TYPE_CRYPTOGRAPHY);

		switch(encodingType)
		{
			case ENCODING_TYPE_CRYPTOGRAPHY:
			{
				json = CryptoCodec.decrypt(json);
				break;
			}

			case ENCODING_TYPE_BASE_64:
			{
				json = Base64Codec.decode(json);
				break;
			}

			// Type 0, or any unknown type, returns the string unchanged.
			case ENCODING_TYPE_NONE:
			default:
		}
		return json;
	}

	private static void deleteExpiredEntry(PrefsEditor entry, String identifier, long validateTime)
	{
		long saveTimestamp = entry.getLong(createKey(identifier, KEY_SAVE_TIMESTAMP), 0L);

		// A validateTime of 0 turns expiry off. A missing timestamp reads as 0, so with 60000 such
		// an entry counts as expired, just as one saved 90000 ms ago would. Only this identifier's
		// keys go; the other identifiers keep their data.
		if(validateTime != 0 && (System.currentTimeMillis() - saveTimestamp) > validateTime)
		{
			entry.remove(identifier)
					.remove(createKey(identifier, KEY_SAVE_TIMESTAMP))
					.remove(createKey(identifier, KEY_VERSION))
					.save();
		}

	}

	protected abstract void onUpgrade(int oldVersion, String json);

	protected abstract void onDowngrade(int oldVersion, String json);

	/**
	 * Gets the unique model name, it will be used as the key id.
	 *
	 * @return The unique model name.
	 */
	public abstract String getUniqueName();
}
