package de.dallavex.identityvideo.sdk;

/**
 * 2131099705 is 0x7F060039: package byte 0x7F, type byte 0x06 for colors, entry 0x39.
 */
public final class R$color {
  public static final int button_primary_background = 2131099705;

  public static final int color_accent = 2131099716;

  public static final int color_primary = 2131099717;

  public static final int identification_cam_mask = 2131099756;
}
