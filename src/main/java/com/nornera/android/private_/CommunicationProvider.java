/*
 * Hands out process-wide shared communication clients and one profile store, each created lazily
 * on first request and replaceable through its setter. All writes go through the same class
 * monitor. The identifier helpers read the id from a communication client and, when it is null or
 * empty, fall back to the profile store's id. That fallback can create the profile store as a side
 * effect.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.core.communication.FallbackCommunication;
import com.nornera.android.profile.ProfileStore;

/**
 * Provides global communication objects to the SDK.
 */
public class CommunicationProvider
{

	/**
	 * Default communication client
	 */
	private static volatile Communication communicationClient;
	/**
	 * Created lazily by getProfileStore or replaced by setProfileStore; volatile for the same
	 * double-checked reading as communicationClient.
	 */
	private static volatile ProfileStore profileStore;
	private static volatile Communication fallbackCommunication;

	/**
	 * Only the context of the call that first creates the client is used; later contexts are
	 * ignored until setCommunication replaces the client.
	 */
	public static Communication getCommunication(Context context)
	{
		// Double-checked lazy creation; the fields are volatile, so no thread sees a part-built
		// object.
		if(communicationClient == null)
		{
			synchronized (CommunicationProvider.class)
			{
				if(communicationClient == null)
				{
					communicationClient = new DefaultCommunication(context);
				}
			}
		}
		return communicationClient;
	}

	/**
	 * Replaces the shared client unconditionally; callers still holding the previous instance keep
	 * using it.
	 */
	public static void setCommunication(Context context, String aid)
	{
		synchronized (CommunicationProvider.class)
		{
			communicationClient = new DefaultCommunication(context, aid);
		}
	}

	public static ProfileStore getProfileStore(Context context)
	{
		if(profileStore == null)
		{
			synchronized (CommunicationProvider.class)
			{
				if(profileStore == null)
				{
					profileStore = new ProfileStore(context);
				}
			}
		}

		return profileStore;
	}

	public static void setProfileStore(Context context, String norneRaAppId, String norneRaAppKey)
	{
		synchronized (CommunicationProvider.class)
		{
			profileStore = new ProfileStore(context, norneRaAppId, norneRaAppKey);
		}
	}

	/**
	 * Gets the fallback communication, creating it when not set
	 */
	public static Communication getFallbackCommunication(Context context)
	{
		if(fallbackCommunication == null)
		{
			synchronized (CommunicationProvider.class)
			{
				if(fallbackCommunication == null)
				{
					fallbackCommunication = new FallbackCommunication(context);
				}
			}
		}

		return fallbackCommunication;
	}

	/**
	 * Sets the fallback communication.
	 */
	public static void setFallbackCommunication(Communication fallbackCommunication)
	{
		synchronized (CommunicationProvider.class)
		{
			CommunicationProvider.fallbackCommunication = fallbackCommunication;
		}
	}

	@Nullable
	public static String getIdentifier(Context context)
	{
		String aid = CommunicationProvider.getCommunication(context).getIdentifier();

		//falls back to the profile store identifier when empty
		if (SdkVersion.isNullOrEmpty(aid))
		{
			aid = getProfileStore(context).getIdentifier();
		}

		return aid;
	}

	/**
	 * When the shared client has no identifier, this builds a new, uncached DefaultCommunication
	 * from the profile store's id on every call; otherwise it returns the shared client itself.
	 */
	public static Communication getCommunicationOrDefault(Context context)
	{
		if(SdkVersion.isNullOrEmpty(CommunicationProvider.getCommunication(context).getIdentifier()))
		{
			return new DefaultCommunication(context, getProfileStore(context).getIdentifier());
		}

		return CommunicationProvider.getCommunication(context);
	}

	@Nullable
	public static String getFallbackIdentifier(Context context)
	{
		// Same fallback rule as getIdentifier, but it starts from the fallback communication; the
		// result can still be null or empty when the profile store has no id either.
		String aid = CommunicationProvider.getFallbackCommunication(context).getIdentifier();

		//falls back to the profile store identifier when empty
		if (SdkVersion.isNullOrEmpty(aid))
		{
			aid = getProfileStore(context).getIdentifier();
		}

		return aid;
	}
}
