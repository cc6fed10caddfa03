package de.dallavex.identityvideo.sdk;

/**
 * View ids for lookups such as findViewById. 2131296334 is 0x7F09004E: package byte 0x7F, type
 * byte 0x09, and entry index 0x4E in the low 16 bits.
 */
public final class R$id {
  /**
   * Values rise in the alphabetical order of the names, so adding or removing a name shifts every
   * value after it. Never store these numbers across builds.
   */
  public static final int app_version = 2131296334;

  public static final int button_accept = 2131296363;

  public static final int button_call = 2131296370;

  public static final int button_confirm = 2131296376;

  public static final int button_info_code = 2131296381;

  public static final int button_info_lastname = 2131296382;

  public static final int button_login = 2131296385;

  public static final int button_refresh = 2131296392;

  public static final int button_reject = 2131296394;

  public static final int button_swap_camera = 2131296399;

  public static final int button_swap_light = 2131296400;

  public static final int cam_window = 2131296404;

  public static final int content = 2131296445;

  /**
   * digit_1 to digit_5 are consecutive only because no other name sorts between them. Look each
   * one up by name instead of adding an offset to digit_1.
   */
  public static final int digit_1 = 2131296491;

  public static final int digit_2 = 2131296492;

  public static final int digit_3 = 2131296493;

  public static final int digit_4 = 2131296494;

  public static final int digit_5 = 2131296495;

  public static final int edit_code = 2131296502;

  public static final int edit_lastname = 2131296503;

  public static final int first_checkbox = 2131296523;

  public static final int frame_receive = 2131296533;

  public static final int frame_receive_tv = 2131296534;

  public static final int frame_send = 2131296535;

  public static final int image = 2131296555;

  public static final int imageViewInformationDataProtection = 2131296557;

  public static final int imageViewInformationSecurity = 2131296558;

  public static final int imageViewInformationService = 2131296559;

  public static final int image_logo = 2131296563;

  public static final int indicatorProgress = 2131296573;

  public static final int inputs = 2131296577;

  public static final int instructionbar = 2131296578;

  public static final int linearlayout_buttons = 2131296608;

  public static final int mask_window = 2131296629;

  public static final int retry_timer = 2131296734;

  public static final int shape_bacground = 2131296780;

  public static final int summary_progress = 2131296815;

  public static final int summary_table = 2131296816;

  public static final int tabbar = 2131296819;

  public static final int tabbar_button_left = 2131296820;

  public static final int tabbar_button_right = 2131296821;

  public static final int tabbar_title = 2131296822;

  public static final int tan = 2131296833;

  public static final int tan_background = 2131296834;

  /**
   * Ordering is by character code. textView names, with an upper-case V, come before
   * text_instruction, and webView comes before webview_result.
   */
  public static final int textViewInformationCaption = 2131296843;

  public static final int textViewInformationDataProtectionCaption = 2131296844;

  public static final int textViewInformationDataProtectionText = 2131296845;

  public static final int textViewInformationSecurityCaption = 2131296846;

  public static final int textViewInformationSecurityText = 2131296847;

  public static final int textViewInformationServiceCaption = 2131296848;

  public static final int textViewInformationServiceText = 2131296849;

  public static final int textViewWelcomeBox = 2131296850;

  public static final int textViewWelcomeCaption = 2131296851;

  public static final int textViewWelcomeIconConvenientCaption = 2131296852;

  public static final int textViewWelcomeIconQuickCaption = 2131296853;

  public static final int textViewWelcomeIconSecureCaption = 2131296854;

  public static final int textViewWelcomeInputCaption = 2131296855;

  public static final int textViewWelcomeText = 2131296856;

  public static final int text_instruction = 2131296884;

  public static final int text_instruction_counter = 2131296885;

  public static final int text_instruction_detailed = 2131296886;

  public static final int text_result = 2131296899;

  public static final int text_status = 2131296902;

  public static final int text_terms = 2131296903;

  public static final int toolbar_back = 2131296930;

  public static final int toolbar_close = 2131296931;

  public static final int webView = 2131296970;

  public static final int webview_result = 2131296974;
}
