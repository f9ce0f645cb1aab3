package com.greedygame.android;

/** Wrapper class for all R values that needs to be exposed outside.
 * 
 *
 */
public final class R {
	public static final class anim {
		public static final int gg_fade_in = 0x7f04000a;
		public static final int gg_fade_out = 0x7f04000b;
		public static final int gg_scale_down = 0x7f04000c;
		public static final int gg_scale_up = 0x7f04000d;
	}
	public static final class animator {
		public static final int gg_fade_in = 0x7f050000;
		public static final int gg_fade_out = 0x7f050001;
	}
	public static final class color {
		public static final int debug_started_color = 0x7f0b001a;
		public static final int debug_theme_active = 0x7f0b001b;
		public static final int debug_theme_not_available_color = 0x7f0b001c;
		public static final int gg_black = 0x7f0b0023;
		public static final int gg_darkred = 0x7f0b0024;
		public static final int gg_inner_circle = 0x7f0b0025;
		public static final int gg_red_color = 0x7f0b0026;
	}
	public static final class dimen {
		public static final int gg_buffer_progress_size = 0x7f07005c;
		public static final int gg_video_progress_height = 0x7f07005d;
	}
	public static final class id {
		public static final int engagement_frame = 0x7f0c0088;
		public static final int container = 0x7f0c0089;
		public static final int sad = 0x7f0c0087;
	}
	public static final class layout {
		public static final int gg_alert_layout = 0x7f030020;
		public static final int gg_error_frame = 0x7f030021;
		public static final int gg_uii_layout = 0x7f030022;
	}
	public static final class string {
		public static final int greedygame_sdk_verison = 0x7f060055;
		public static final int greedygame_jenkins_build = 0x7f060053;
		public static final int ggpanel = 0x7f06004e;
		public static final int gg_integration_error = 0x7f06004b;
		public static final int gg_theme_id_complete_label = 0x7f06004c;
		public static final int gg_theme_id_label = 0x7f06004d;
		public static final int priority = 0x7f060062;
		public static final int native_units = 0x7f060061;
		public static final int session_id = 0x7f060063;

		public static final int units_default_downloaded = 0x7f060064;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f080094;
		public static final int AppTheme = 0x7f080095;
		public static final int Theme_GGTransparent = 0x7f080104;
	}
}
