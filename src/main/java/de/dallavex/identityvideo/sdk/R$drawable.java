package de.dallavex.identityvideo.sdk;

/**
 * Callers inline these constants at compile time, so changed values reach them only after
 * recompiling.
 */
public final class R$drawable {
  public static final int background_progress = 2131230812;

  public static final int confirmation = 2131230844;

  public static final int confirmationfailed = 2131230845;

  public static final int ic_idtm_back = 2131230891;

  public static final int ic_idtm_close = 2131230892;

  public static final int ic_idtm_helpbutton = 2131230893;

  public static final int table_row_bg = 2131230983;
}
