/*
 * Shows an info screen whose caption, icons, texts and call button are recoloured at creation from
 * the shared Style instance, with the caption also naming the client. The call button opens the
 * phone dialer with the Style's support hotline, and the left menu button acts like back.
 */
package de.dallavex.identityvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dallavex.identityvideo.Style;
import de.dallavex.identityvideo.sdk.R;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Callers launch the screen through this intent; it carries no extras, since everything shown
   * comes from the layout and Style.
   */
  public static Intent getIntent(Context context) {
    return new Intent(context, InfoActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info);

    setMenuButton(R.drawable.ic_idtm_back, true);

    // The activity itself handles the click, dispatched by view id in onClick.
    findViewById(R.id.button_call).setOnClickListener(this);

    TextView itemInformationCaption = findViewById(R.id.textViewInformationCaption);
    // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every Style
    // colour field used here must hold a valid colour or creation fails.
    itemInformationCaption.setTextColor(Color.parseColor(Style.getInstance(this).styleInformationCaption));
    // replaceAll treats its first argument as a regex and gives $ and backslash special meaning in
    // the replacement, so a client name containing those characters changes the result.
    itemInformationCaption.setText(itemInformationCaption.getText().toString().replaceAll("identity TM", Style.getInstance(this).styleClient));

    ((ImageView)findViewById(R.id.imageViewInformationDataProtection)).setColorFilter(Color.parseColor(Style.getInstance(this).styleInformationIcons), PorterDuff.Mode.SRC_ATOP);
    ((ImageView)findViewById(R.id.imageViewInformationSecurity)).setColorFilter(Color.parseColor(Style.getInstance(this).styleInformationIcons), PorterDuff.Mode.SRC_ATOP);
    ((ImageView)findViewById(R.id.imageViewInformationService)).setColorFilter(Color.parseColor(Style.getInstance(this).styleInformationIcons), PorterDuff.Mode.SRC_ATOP);

    ((TextView)findViewById(R.id.textViewInformationDataProtectionCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleInformationIconsCaption));
    ((TextView)findViewById(R.id.textViewInformationDataProtectionText)).setTextColor(Color.parseColor(Style.getInstance(this).styleInformationIconsText));
    ((TextView)findViewById(R.id.textViewInformationSecurityCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleInformationIconsCaption));
    ((TextView)findViewById(R.id.textViewInformationSecurityText)).setTextColor(Color.parseColor(Style.getInstance(this).styleInformationIconsText));
    ((TextView)findViewById(R.id.textViewInformationServiceCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleInformationIconsCaption));
    ((TextView)findViewById(R.id.textViewInformationServiceText)).setTextColor(Color.parseColor(Style.getInstance(this).styleInformationIconsText));

    // Same view as the click target set above, fetched again to style it.
    TextView buttonCall = findViewById(R.id.button_call);
    buttonCall.setTextColor(Color.parseColor(Style.getInstance(this).styleButtonText));
    // Radius 5 and stroke width 2 are in pixels, so they look smaller on denser screens.
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(Color.parseColor(Style.getInstance(this).styleButtonBackground));
    shape.setCornerRadius(5);
    shape.setStroke(2, Color.parseColor(Style.getInstance(this).styleButtonBorder));
    buttonCall.setBackgroundDrawable(shape);
  }

  @Override
  protected void onLeftMenuButtonClicked() {
    onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.button_call) {
      // ACTION_DIAL only opens the dialer with the number filled in and places no call; the Style
      // hotline string is passed as the data URI.
      startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(Style.getInstance(this).styleSupportHotline)));
    }
  }
}
