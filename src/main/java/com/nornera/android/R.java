package com.nornera.android;

public final class R
{
  public static final class attr
  {
    /**
     * A view that contains navigation data to a location.
     */
    public static final int ilmBalloonLayout = 0x7f0100b0;
    /**
     * Color of the store or POI in the map.
     */
    public static final int ilmStoreColor = 0x7f0100ab;
    /**
     * Highlight color used to indicate the selected store or POI in the map.
     */
    public static final int ilmHighlightColor = 0x7f0100ac;
    /**
     * Color of the text in the map.
     */
    public static final int ilmTextColor = 0x7f0100ad;
    /**
     * A view with the button to close the indoor map.
     */
    public static final int ilmCloseButton = 0x7f0100b1;
    /**
     * Color of the route path in the map.
     */
    public static final int ilmRouteColor = 0x7f0100ae;
    /**
     * Color of the halls in the map.
     */
    public static final int ilmHallColor = 0x7f0100af;
    /**
     * Sets whether the ad should automatically load when attached to the window.
     */
    public static final int ilmLoadOnAttach = 0x7f0100f5;
    /**
     * Sets the ad unit ID.
     */
    public static final int ilmAdUnitId = 0x7f0100f6;
    /**
     * Ad display type
     */
    public static final int ilmAdType = 0x7f0100f7;
    /**
     * Gravity for the positioning of the close button.
     */
    public static final int ilmCloseButtonGravity = 0x7f0100f9;
    /**
     * The padding applied to the close button
     */
    public static final int ilmCloseButtonPadding = 0x7f0100fa;
    /**
     * Allow the ad to be closed.
     */
    public static final int ilmCloseEnabled = 0x7f0100f8;
    /**
     * Style for the title text label.
     */
    public static final int ilmTitleTextStyle = 0x7f0100fb;
    /**
     * Style for the description text label.
     */
    public static final int ilmDescriptionTextStyle = 0x7f0100fc;
    /**
     * Style for the highlight text label.
     */
    public static final int ilmHighlightTextStyle = 0x7f0100fd;
    /**
     * Style for the button text label.
     */
    public static final int ilmButtonTextStyle = 0x7f0100fe;
    /**
     * Style for the offer text label.
     */
    public static final int ilmOfferTextStyle = 0x7f0100ff;
    /**
     * Style for the expiration text label.
     */
    public static final int ilmExpirationTextStyle = 0x7f010100;
    /**
     * Background of the main button.
     */
    public static final int ilmBackgroundButton = 0x7f010101;

  }

  public static final class color
  {
    public static final int ilm_black_translucent = 0x7f0b002b;
    public static final int ilm_gray_background = 0x7f0b002c;
    public static final int ilm_gray_balloon = 0x7f0b002d;
    public static final int ilm_gray_dark = 0x7f0b002e;
    public static final int ilm_gray_foreground = 0x7f0b002f;
    public static final int ilm_green_highlight = 0x7f0b0030;
    /**
     * Color of the native ad button
     */
    public static final int ilm_native_button = 0x7f0b0068;
    /**
     * Color of the native ad button when focused
     */
    public static final int ilm_native_button_focused = 0x7f0b0031;
    /**
     * Color of the native ad button in the normal state
     */
    public static final int ilm_native_button_normal = 0x7f0b0032;
    /**
     * Color of the native ad button when pressed
     */
    public static final int ilm_native_button_pressed = 0x7f0b0033;
  }

  public static final class drawable
  {
    /**
     * Logo shown in the mini browser action bar.
     */
    public static final int ilm_actionbar_minibrowser_logo = 0x7f02006a;
    /**
     * Background image of ads.
     */
    public static final int ilm_background_ad = 0x7f02006b;
    /**
     * Background of buttons.
     */
    public static final int ilm_background_button = 0x7f02006c;
    /**
     * Background image in the map's balloon.
     */
    public static final int ilm_balloon = 0x7f02006d;
    /**
     * Image of the close box button
     */
    public static final int ilm_button_close_box = 0x7f02006e;
    /**
     * Image of the close box button in the normal state
     */
    public static final int ilm_button_close_box_normal = 0x7f02006f;
    /**
     * Image of the close box button in the pressed state
     */
    public static final int ilm_button_close_box_pressed = 0x7f020070;
    /**
     * Image of the close button
     */
    public static final int ilm_button_close_normal = 0x7f020071;
    /**
     * Image of the close button in the route navigation layout.
     */
    public static final int ilm_button_close_route = 0x7f020072;
    /**
     * Image of the close button in the route navigation layout, displayed in the pressed state.
     */
    public static final int ilm_button_close_route_pressed = 0x7f020073;
    /**
     * Image of the native ad buttons when focused
     */
    public static final int ilm_button_native_focused = 0x7f020074;
    /**
     * Image of the native ad buttons in the normal state
     */
    public static final int ilm_button_native_normal = 0x7f020075;
    /**
     * Image of the native ad buttons when pressed
     */
    public static final int ilm_button_native_pressed = 0x7f020076;
    /**
     * Image of the goal reached button.
     */
    public static final int ilm_button_reached_goal = 0x7f020077;
    /**
     * Image of the goal reached button in the normal state
     */
    public static final int ilm_button_reached_goal_normal = 0x7f020078;
    /**
     * Image of the goal reached button, displayed in the pressed state.
     */
    public static final int ilm_button_reached_goal_pressed = 0x7f020079;
    /**
     * Image of the route button.
     */
    public static final int ilm_button_route = 0x7f02007a;
    /**
     * Image of the route button in the normal state
     */
    public static final int ilm_button_route_normal = 0x7f02007b;
    /**
     * Image of the route button, displayed in the pressed state.
     */
    public static final int ilm_button_route_pressed = 0x7f02007c;
    /**
     * Image for discount percentage labels.
     */
    public static final int ilm_discount_percentage = 0x7f02007d;
    /**
     * Image of the interstitial ad close button
     */
    public static final int ilm_interstitial_ad_close_button = 0x7f02007e;
    /**
     * Image of the interstitial ad close button in the normal state
     */
    public static final int ilm_interstitial_ad_close_button_normal = 0x7f02007f;
    /**
     * Image of the interstitial ad close button in the pressed state
     */
    public static final int ilm_interstitial_ad_close_button_pressed = 0x7f020080;
    /**
     * Placeholder for the native ad large icon
     */
    public static final int ilm_native_ad_large_icon_placeholder = 0x7f020081;
    /**
     * Placeholder for the native ad large image
     */
    public static final int ilm_native_ad_large_placeholder = 0x7f020082;
    /**
     * Placeholder for the native ad small icon
     */
    public static final int ilm_native_ad_small_icon_placeholder = 0x7f020083;
    /**
     * Navigation arrow icon.
     */
    public static final int ilm_navigation_arrow_icon = 0x7f020084;
    /**
     * Navigation icon.
     */
    public static final int ilm_navigation_icon = 0x7f020085;
    /**
     * Texture of the smart banner.
     */
    public static final int ilm_smart_banner_texture = 0x7f020086;
    /**
     * Tile of the smart banner texture.
     */
    public static final int ilm_smart_banner_texture_tile = 0x7f020087;
  }

  public static final class dimen
  {
    /**
     * Height of buttons.
     */
    public static final int ilm_button_height = 0x7f070061;
    /**
     * Large size of icons.
     */
    public static final int ilm_icon_big = 0x7f070062;
    /**
     * Small size of icons.
     */
    public static final int ilm_icon_small = 0x7f070063;
    /**
     * Default value of margins used by views.
     */
    public static final int ilm_margin = 0x7f070064;
    /**
     * Large margin used by views.
     */
    public static final int ilm_margin_large = 0x7f070065;
    /**
     * Small margin used by views.
     */
    public static final int ilm_margin_small = 0x7f070066;
  }

  public static final class id
  {
    public static final int bottom = 0x7f0c0039;
    public static final int center = 0x7f0c004a;
    public static final int display_banner_full_iab = 0x7f0c003b;
    public static final int display_banner_large = 0x7f0c003c;
    public static final int display_banner_medium_rectangle = 0x7f0c003d;
    public static final int display_banner_small = 0x7f0c003e;
    public static final int display_banner_small_landscape = 0x7f0c003f;
    public static final int display_banner_tablet = 0x7f0c0040;
    public static final int display_fullscreen = 0x7f0c0041;
    public static final int display_fullscreen_landscape = 0x7f0c0042;
    public static final int display_fullscreen_tablet = 0x7f0c0043;
    public static final int display_fullscreen_tablet_landscape = 0x7f0c0044;
    public static final int display_smart_banner = 0x7f0c0045;
    public static final int display_tile = 0x7f0c0046;
    public static final int ilm_action_open_browser = 0x7f0c009b;
    public static final int ilm_action_share = 0x7f0c009a;
    /**
     * ID of the native tile main button
     */
    public static final int ilm_call_to_action = 0x7f0c0006;
    /**
     * ID of the native tile short description text
     */
    public static final int ilm_description = 0x7f0c0007;
    /**
     * ID of the native tile expiration text
     */
    public static final int ilm_expiration = 0x7f0c0008;
    /**
     * ID of the native tile highlight text
     */
    public static final int ilm_highlight = 0x7f0c0009;
    /**
     * ID of the native tile icon image
     */
    public static final int ilm_icon = 0x7f0c000a;
    /**
     * ID of the native tile image
     */
    public static final int ilm_image = 0x7f0c000b;
    /**
     * ID of the native tile container view
     */
    public static final int ilm_native_ad = 0x7f0c000c;
    /**
     * ID of the native tile offer text
     */
    public static final int ilm_offer = 0x7f0c000d;
    /**
     * ID of the native tile title text
     */
    public static final int ilm_title = 0x7f0c000e;
    public static final int left = 0x7f0c004b;
    public static final int native_large = 0x7f0c0047;
    public static final int native_offer = 0x7f0c0048;
    public static final int native_small = 0x7f0c0049;
    public static final int right = 0x7f0c004c;
    public static final int top = 0x7f0c003a;
  }

  public static final class layout
  {
    public static final int ilm_balloon = 0x7f030023;
    public static final int ilm_close_route = 0x7f030024;
  }

  public static final class menu
  {
    /**
     * Menu of the mini browser action bar.
     */
    public static final int ilm_mini_browser_menu = 0x7f0e0000;
  }

  public static final class string
  {
    public static final int ilm_title = 0x7f06005e;
    public static final int ilm_description = 0x7f060056;
    public static final int ilm_expiration = 0x7f060057;
    public static final int ilm_offer = 0x7f06005c;
    public static final int ilm_text_button = 0x7f06005d;
    public static final int ilm_highlight = 0x7f060058;
    public static final int ilm_icon = 0x7f060059;

    public static final int ilm_menu_open_browser = 0x7f06005a;

    /**
     * Text of the share option in the mini browser menu
     */
    public static final int ilm_menu_share = 0x7f06005b;

    /**
     * Label of the goal reached button.
     */
    public static final int ilm_goal_reached = 0x7f060031;

    public static final int ilm_error_different_floors = 0x7f06002f;
    public static final int ilm_error_graph_not_found = 0x7f060030;
    public static final int ilm_store_image_dialog_message = 0x7f060032;
    public static final int ilm_store_image_dialog_title = 0x7f060033;
    public static final int ilm_store_image_notification_action = 0x7f060034;
    public static final int ilm_store_image_notification_summary = 0x7f060035;
    public static final int ilm_store_image_notification_title = 0x7f060036;
    public static final int ilm_store_image_toast_downloading = 0x7f060037;
    public static final int ilm_store_image_toast_failure = 0x7f060038;
    public static final int ilm_store_image_toast_not_granted_permission = 0x7f060039;
    public static final int ilm_store_image_toast_successful = 0x7f06003a;
  }

  public static final class style
  {
    public static final int TextAppearance_NorneRa_ActionBar_Title = 0x7f08001e;
    public static final int Theme_NorneRa_ActionBar = 0x7f08001f;
    public static final int Theme_NorneRa_NoActionBar = 0x7f080020;
    public static final int Theme_NorneRa_NoActionBar_Fullscreen = 0x7f080021;
    public static final int Widget_NorneRa_ActionBar = 0x7f080022;


    public static final int Widget_NorneRa_NativeAd = 0x7f080156;
    public static final int Widget_NorneRa_NativeAd_ButtonText = 0x7f080157;
    public static final int Widget_NorneRa_NativeAd_Description = 0x7f080158;
    public static final int Widget_NorneRa_NativeAd_Expiration = 0x7f080159;
    public static final int Widget_NorneRa_NativeAd_Highlight = 0x7f08015a;
    public static final int Widget_NorneRa_NativeAd_Offer = 0x7f08015b;
    public static final int Widget_NorneRa_NativeAd_Title = 0x7f08015c;
  }

  public static final class styleable
  {
    /**
     * Attributes that can be used with an IndoorMapView.
     *
     * @see #IndoorMapView_ilmBalloonLayout
     * @see #IndoorMapView_ilmCloseButton
     * @see #IndoorMapView_ilmHallColor
     * @see #IndoorMapView_ilmHighlightColor
     * @see #IndoorMapView_ilmRouteColor
     * @see #IndoorMapView_ilmStoreColor
     * @see #IndoorMapView_ilmTextColor
     */
    public static final int[] IndoorMapView = {
        0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae,
        0x7f0100af, 0x7f0100b0, 0x7f0100b1
    };
    /**
     * <p>This symbol is the offset where the
     * {@link com.nornera.android.R.attr#ilmBalloonLayout}
     * attribute's value can be found in the {@link #IndoorMapView} array.
     *
     * @attr name com.nornera.android:ilmBalloonLayout
     */
    public static final int IndoorMapView_ilmBalloonLayout = 5;
    /**
     * <p>This symbol is the offset where the
     * {@link com.nornera.android.R.attr#ilmCloseButton}
     * attribute's value can be found in the {@link #IndoorMapView} array.
     *
     * @attr name com.nornera.android:ilmCloseButton
     */
    public static final int IndoorMapView_ilmCloseButton = 6;
    /**
     * <p>This symbol is the offset where the
     * {@link com.nornera.android.R.attr#ilmHallColor}
     * attribute's value can be found in the {@link #IndoorMapView} array.
     *
     * @attr name com.nornera.android:ilmHallColor
     */
    public static final int IndoorMapView_ilmHallColor = 4;
    /**
     * <p>This symbol is the offset where the
     * {@link com.nornera.android.R.attr#ilmHighlightColor}
     * attribute's value can be found in the {@link #IndoorMapView} array.
     *
     * @attr name com.nornera.android:ilmHighlightColor
     */
    public static final int IndoorMapView_ilmHighlightColor = 1;
    /**
     * <p>This symbol is the offset where the
     * {@link com.nornera.android.R.attr#ilmRouteColor}
     * attribute's value can be found in the {@link #IndoorMapView} array.
     *
     * @attr name com.nornera.android:ilmRouteColor
     */
    public static final int IndoorMapView_ilmRouteColor = 3;
    /**
     * <p>This symbol is the offset where the
     * {@link com.nornera.android.R.attr#ilmStoreColor}
     * attribute's value can be found in the {@link #IndoorMapView} array.
     *
     * @attr name com.nornera.android:ilmStoreColor
     */
    public static final int IndoorMapView_ilmStoreColor = 0;
    /**
     * <p>This symbol is the offset where the
     * {@link com.nornera.android.R.attr#ilmTextColor}
     * attribute's value can be found in the {@link #IndoorMapView} array.
     *
     * @attr name com.nornera.android:ilmTextColor
     */
    public static final int IndoorMapView_ilmTextColor = 2;
    public static final int[] ilmAdView = {
        0x7f0100f5, 0x7f0100f6
    };
    public static final int ilmAdView_ilmAdUnitId = 1;
    public static final int ilmAdView_ilmLoadOnAttach = 0;

    public static final int[] ilmBaseAdView = {
        0x7f0100f7, 0x7f0100f8, 0x7f0100f9, 0x7f0100fa,
        0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe,
        0x7f0100ff, 0x7f010100, 0x7f010101
    };
    public static final int ilmBaseAdView_ilmAdType = 0;
    public static final int ilmBaseAdView_ilmBackgroundButton = 10;
    public static final int ilmBaseAdView_ilmButtonTextStyle = 7;
    public static final int ilmBaseAdView_ilmCloseButtonGravity = 2;
    public static final int ilmBaseAdView_ilmCloseButtonPadding = 3;
    public static final int ilmBaseAdView_ilmCloseEnabled = 1;
    public static final int ilmBaseAdView_ilmDescriptionTextStyle = 5;
    public static final int ilmBaseAdView_ilmExpirationTextStyle = 9;
    public static final int ilmBaseAdView_ilmHighlightTextStyle = 6;
    public static final int ilmBaseAdView_ilmOfferTextStyle = 8;
    public static final int ilmBaseAdView_ilmTitleTextStyle = 4;
  }
}
