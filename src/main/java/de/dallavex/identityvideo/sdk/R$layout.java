package de.dallavex.identityvideo.sdk;

/**
 * Ids for setContentView and inflation. 2131492894 is 0x7F0C001E, where type byte 0x0C marks
 * layouts.
 */
public final class R$layout {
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
