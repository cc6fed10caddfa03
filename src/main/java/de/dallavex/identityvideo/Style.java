/*
 * Holds one shared set of style values for the SDK's screens: colors as hex strings, one flag and
 * three text values. The first call to getInstance creates the object and replaces a subset of the
 * color fields with values read from the SDK's color resources. All other fields keep their
 * literal defaults. Later calls return the same object. Because the fields are public and mutable,
 * any change a caller makes is seen by every other caller.
 */
package de.dallavex.identityvideo;

import android.content.Context;
import android.content.res.Resources;

import de.dallavex.identityvideo.sdk.R;

/**
 * This Class manages and controls application style.
 */
public class Style {

    /**
     * Stays null until the first getInstance call; after that, every call returns this object.
     */
    private static Style mInstance = null;
    /**
     * Defaults are six-digit RGB strings, but fields overwritten in getInstance get the ARGB form
     * produced there, so the two formats can differ in length.
     */
    public String styleNavigationBarBackground = "#009DCC";
    /**
     * Overwritten from color_primary in getInstance, the same resource used for styleButtonText,
     * the message background and the progress foreground.
     */
    public String styleButtonBorder = "#00617D";
    public String styleButtonBackground = "#CCEBF5";
    public String styleButtonText = "#00617D";
    public Boolean styleWelcomeLogoDoTint = true;
    public String styleWelcomeLogo = "#009DCC";
    public String styleWelcomeCaption = "#009DCC";
    public String styleWelcomeText = "#364D4D";
    public String styleWelcomeIconCaption = "#364D4D";
    public String styleWelcomeBoxBackground = "#F2F2F2";
    public String styleWelcomeBoxText = "#364D4D";
    public String styleWelcomeInputCaption = "#364D4D";
    public String styleWelcomeInputHint = "#C7C7CD";
    public String styleWelcomeInputText = "#364D4D";
    public String styleWelcomeInfoButton = "#009DCC";
    public String styleWelcomeCheckboxText = "#364D4D";
    public String styleWelcomeCheckboxTextHighlight = "#009DCC";
    public String styleInformationCaption = "#364D4D";
    public String styleInformationIcons = "#1F497D";
    public String styleInformationIconsCaption = "#009DCC";
    public String styleInformationIconsText = "#364D4D";
    public String styleIdentificationMessageBackground = "#00617D";
    public String styleIdentificationProgressBackground = "#005770";
    public String styleIdentificationProgressForeground = "#00617D";
    /**
     * Fields not assigned in getInstance, such as these three and most welcome and information
     * text colors, keep their literal values unless a caller sets them.
     */
    public String styleApp = "Example App";
    public String styleClient = "Example Client";
    public String styleSupportHotline = "tel: +4900000000000";

    /**
     * Protected rather than private, so subclasses and classes in this package can still create
     * instances outside getInstance.
     */
    protected Style() {}

    /**
     * This method initializes application style
     *
     * @param context - App context
     * @return Instance for singleton Style class
     */
    public static synchronized Style getInstance(Context context) {
        // The context is read only on this first call; later calls return the existing object and
        // ignore whatever context they pass.
        if (null == mInstance) {
            // Each resource color below is an ARGB int turned into lowercase hex without zero
            // padding: opaque 0xFF009DCC becomes "#ff009dcc", while a fully transparent color
            // loses its leading zeros.
            mInstance = new Style();

            //Colors
            Resources res = context.getResources();


            //Navigation bar background color hex
            mInstance.styleNavigationBarBackground = "#" + Integer.toHexString(res.getColor(R.color.color_accent));

            //Style primary color hex
            mInstance.styleButtonBorder = "#" + Integer.toHexString(res.getColor(R.color.color_primary));


            //Button background color hex
            mInstance.styleButtonBackground = "#" + Integer.toHexString(res.getColor(R.color.button_primary_background));

            //Button text color hex
            mInstance.styleButtonText = "#" + Integer.toHexString(res.getColor(R.color.color_primary));

            //Logo Dotint
            mInstance.styleWelcomeLogoDoTint = true;

            //Logo color
            mInstance.styleWelcomeLogo = "#" + Integer.toHexString(res.getColor(R.color.color_accent));

            //Welcome caption color
            mInstance.styleWelcomeCaption = "#" + Integer.toHexString(res.getColor(R.color.color_accent));

            //Welcome info button color
            mInstance.styleWelcomeInfoButton = "#" + Integer.toHexString(res.getColor(R.color.color_accent));

            //Welcome checkbox highlight color
            mInstance.styleWelcomeCheckboxTextHighlight = "#" + Integer.toHexString(res.getColor(R.color.color_accent));

            //Info icon caption color
            mInstance.styleInformationIconsCaption = "#" + Integer.toHexString(res.getColor(R.color.color_accent));

            //Identification message background
            mInstance.styleIdentificationMessageBackground = "#" + Integer.toHexString(res.getColor(R.color.color_primary));

            //Identification progress foreground
            mInstance.styleIdentificationProgressForeground = "#" + Integer.toHexString(res.getColor(R.color.color_primary));
        }

        return mInstance;
    }
}
