package com.nornera.android.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.nornera.android.profile.IntentResolver;

import java.util.HashMap;

/**
 * Detects which MRAID features the device supports. It checks calendar and storage support, dial
 * and SMS intent resolution, and hardware acceleration up the view tree. The results are cached in
 * a static map.
 */
public final class MraidSupport
{

	/**
	 * The cache is filled once and shared by every caller for the life of the process.
	 */
	private static HashMap<MraidFeature, Boolean> featureCache;

	public static boolean isCalendarSupported(Context context)
	{
		return CalendarSupport.isSupported(context);
	}

	/**
	 * Walks from view up through each parent View. It returns false at the first view that is not
	 * hardware accelerated. At the top, it also requires FLAG_HARDWARE_ACCELERATED on the
	 * activity's window.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean isHardwareAccelerated(Activity activity, View view)
	{
		if(activity == null || view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			return false;
		}

		View v = view;
		do
		{
			if(!v.isHardwareAccelerated())
			{
				break;
			}
			// A parent that is not a View marks the root of the hierarchy, so the window flag
			// decides the result.
			if(!(v.getParent() instanceof View))
			{
				return activity.getWindow() != null && WindowFlags.hasFlag(
						activity.getWindow()
								.getAttributes().flags, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			v = (View) v.getParent();
		} while(true);

		// A view in the hierarchy is not hardware accelerated

		return false;
	}

	public static boolean isStorePictureSupported(Context context)
	{
		return StorageSupport.isSupported(context);
	}

	/**
	 * A bare "tel:" URI is enough to ask whether any dialer can handle ACTION_DIAL.
	 */
	public static boolean isTelSupported(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"));

		return IntentResolver.canResolve(context, intent);
	}

	public static boolean isSmsSupported(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("sms:"));

		return IntentResolver.canResolve(context, intent);
	}

	/**
	 * Builds the map on the first call that has an activity or a view. Later calls return that
	 * same map, whatever their arguments. The result is null only while the map is unbuilt and
	 * both arguments are null.
	 */
	public static HashMap<MraidFeature, Boolean> getSupportedFeatures(Activity activity,
																	  View view)
	{
		if(featureCache == null)
		{
			if(activity == null && view == null)
			{
				return null;
			}

			// An activity is used directly as the Context. Otherwise the view's context is used.
			Context context = activity == null ? view.getContext() : activity;
			featureCache = new HashMap<>(MraidFeature.values().length);
			featureCache.put(MraidFeature.CALENDAR, isCalendarSupported(context));
			// Inline video support equals hardware acceleration. That is false whenever activity
			// is null, even if a view was given.
			featureCache.put(MraidFeature.INLINE_VIDEO, isHardwareAccelerated(activity, view));
			featureCache.put(MraidFeature.STORE_PICTURE, isStorePictureSupported(context));
			featureCache.put(MraidFeature.TEL, isTelSupported(context));
			featureCache.put(MraidFeature.SMS, isSmsSupported(context));
		}

		return featureCache;
	}
}
