package de.dallavex.identityvideo.sdk;

/**
 * String resource ids for getString and similar calls; the text itself is not held here.
 * 2131689827 is 0x7F0F0163.
 */
public final class R$string {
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
