package com.greedygame.android.core.campaign.uii;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;

/**
 * Engagement screen of a unit: its page in a frame over the game. A tap outside the frame closes
 * it. The frame's size is kept for the frame_width and frame_height values.
 *
 * @exclude
 */
public class GGUiiActivity extends Activity {

	public static final String UNIT_ID = "unit_id";
	private static final String TAG = "UiiActv";

	/**
	 * Static so the size can be read without the activity. Nothing resets it, so it keeps the last
	 * laid-out size after the activity closes.
	 */
	private static int mWidth;
	private static int mHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String unitId = getIntent().getStringExtra(UNIT_ID);
		UnitData unit = CampaignManager.getInstance().getUnit(unitId);
		// Without a unit or an engagement URL, the error frame is shown and GG_ADOPEN is never
		// sent.
		if (unit == null || TextUtils.isEmpty(unit.getUiiUrl())) {
			Logger.d(TAG, "[ERROR] No engagement page for unit " + unitId);
			setContentView(R.layout.gg_error_frame);
			return;
		}
		setContentView(R.layout.gg_uii_layout);
		findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final FrameLayout frame = (FrameLayout) findViewById(R.id.engagement_frame);
		// Runs on every layout, rotations included, so the values track the current frame. They
		// are in pixels.
		frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				mWidth = right - left;
				mHeight = bottom - top;
			}
		});
		WebView webView = new WebView(this);
		frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(unit.getUiiUrl());
		// Sent each time onCreate gets here, so a recreated activity reports the open again.
		CampaignManager.getInstance().sendEvent(RequestConstants.EventType.GG_ADOPEN, unitId);
	}

	/**
	 * @return The width of the engagement frame, 0 before its first layout.
	 */
	public static int getWidth() {
		return mWidth;
	}

	/**
	 * @return The height of the engagement frame, 0 before its first layout.
	 */
	public static int getHeight() {
		return mHeight;
	}
}
