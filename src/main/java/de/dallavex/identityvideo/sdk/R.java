package de.dallavex.identityvideo.sdk;

public final class R {

  /**
   * 2131099705 is 0x7F060039: package byte 0x7F, type byte 0x06 for colors, entry 0x39.
   */
  public static final class color {
    public static final int button_primary_background = 2131099705;

    public static final int color_accent = 2131099716;

    public static final int color_primary = 2131099717;

    public static final int identification_cam_mask = 2131099756;
  }

  /**
   * Callers inline these constants at compile time, so changed values reach them only after
   * recompiling.
   */
  public static final class drawable {
    public static final int background_progress = 2131230812;

    public static final int confirmation = 2131230844;

    public static final int confirmationfailed = 2131230845;

    public static final int ic_idtm_back = 2131230891;

    public static final int ic_idtm_close = 2131230892;

    public static final int ic_idtm_helpbutton = 2131230893;

    public static final int table_row_bg = 2131230983;
  }

  /**
   * View ids for lookups such as findViewById. 2131296334 is 0x7F09004E: package byte 0x7F, type
   * byte 0x09, and entry index 0x4E in the low 16 bits.
   */
  public static final class id {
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

  /**
   * Ids for setContentView and inflation. 2131492894 is 0x7F0C001E, where type byte 0x0C marks
   * layouts.
   */
  public static final class layout {
    public static final int activity_base = 2131492894;

    public static final int activity_identification = 2131492902;

    public static final int activity_info = 2131492903;

    public static final int activity_permissions = 2131492907;

    public static final int activity_start = 2131492910;

    public static final int activity_summary = 2131492912;

    public static final int activity_terms = 2131492913;

    public static final int activity_verificationresult = 2131492915;

    public static final int view_taninput = 2131493056;
  }

  /**
   * String resource ids for getString and similar calls; the text itself is not held here.
   * 2131689827 is 0x7F0F0163.
   */
  public static final class string {
    /**
     * A value must match the resource table of the same build. A value taken from another build can
     * resolve to a different string or throw Resources.NotFoundException.
     */
    public static final int identity_agb_error = 2131689827;

    /**
     * Gaps such as 2131689827 to 2131689830 show the values are not dense within this class, so
     * never iterate by incrementing a value.
     */
    public static final int identity_cancel_session_confirm = 2131689830;

    public static final int identity_cannot_change_camera = 2131689831;

    public static final int identity_connecting_message = 2131689833;

    public static final int identity_connection_failed_try_again = 2131689834;

    public static final int identity_first_checkbox = 2131689837;

    public static final int identity_identification_cancel_cancel = 2131689838;

    public static final int identity_identification_cancel_message = 2131689839;

    public static final int identity_identification_cancel_positive = 2131689840;

    public static final int identity_identification_cancel_title = 2131689841;

    public static final int identity_identification_enter_tan = 2131689842;

    public static final int identity_identification_wait_for_tan = 2131689845;

    public static final int identity_incorrect_data = 2131689846;

    /**
     * identity_no and identity_yes sit far apart because ordering is alphabetical, so pair them by
     * name, not by value.
     */
    public static final int identity_no = 2131689862;

    public static final int identity_no_flashlight = 2131689863;

    public static final int identity_ok = 2131689864;

    public static final int identity_permission_denied = 2131689865;

    public static final int identity_permissions_rationale_message = 2131689866;

    public static final int identity_permissions_rationale_no = 2131689867;

    public static final int identity_permissions_rationale_ok = 2131689868;

    public static final int identity_permissions_settings_message = 2131689869;

    public static final int identity_permissions_settings_no = 2131689870;

    public static final int identity_permissions_settings_ok = 2131689871;

    public static final int identity_permissions_settings_title = 2131689872;

    public static final int identity_permissions_title = 2131689873;

    public static final int identity_please_wait = 2131689874;

    public static final int identity_please_wait_simple = 2131689875;

    public static final int identity_privacy_policy = 2131689878;

    public static final int identity_privacy_title = 2131689879;

    public static final int identity_reference_number_request = 2131689880;

    public static final int identity_response_address = 2131689881;

    public static final int identity_response_authority = 2131689882;

    public static final int identity_response_city = 2131689883;

    /**
     * The identity_response_* ids run in name order, not in any display order. A table built from
     * them needs its own ordering.
     */
    public static final int identity_response_country = 2131689884;

    public static final int identity_response_date_of_birth = 2131689885;

    public static final int identity_response_drivinglicense_classes = 2131689886;

    public static final int identity_response_drivinglicense_expirydate = 2131689887;

    public static final int identity_response_drivinglicense_issuedate = 2131689888;

    public static final int identity_response_drivinglicense_no = 2131689889;

    public static final int identity_response_expiry_date = 2131689891;

    public static final int identity_response_gender = 2131689893;

    public static final int identity_response_honorific = 2131689894;

    public static final int identity_response_issued_at = 2131689895;

    public static final int identity_response_mail = 2131689896;

    public static final int identity_response_name = 2131689897;

    public static final int identity_response_nationality = 2131689898;

    public static final int identity_response_phone = 2131689899;

    public static final int identity_response_place_of_birth = 2131689900;

    public static final int identity_response_post_code = 2131689901;

    public static final int identity_response_pseudonym = 2131689902;

    public static final int identity_response_serial_number = 2131689903;

    public static final int identity_response_surname = 2131689904;

    public static final int identity_start_title = 2131689911;

    public static final int identity_surname_request = 2131689914;

    /**
     * identity_taninput_* values ascend by name (failed, invalid, title, valid, verify, verifying),
     * so their numeric order says nothing about the input flow.
     */
    public static final int identity_taninput_failed = 2131689915;

    public static final int identity_taninput_invalid = 2131689916;

    public static final int identity_taninput_title = 2131689917;

    public static final int identity_taninput_valid = 2131689918;

    public static final int identity_taninput_verify = 2131689919;

    public static final int identity_taninput_verifying = 2131689920;

    public static final int identity_terms_and_conditions = 2131689921;

    public static final int identity_timeout_error = 2131689923;

    public static final int identity_verificationresult_failure = 2131689925;

    public static final int identity_verificationresult_success = 2131689926;

    public static final int identity_yes = 2131689927;
  }
}
