/*
 * Runs the login screen that starts a video identification: the user enters a surname and a code,
 * must tick a consent checkbox, and a chain of steps then builds the connection before the
 * identification screen takes over. The steps are a small state machine: each one sets mState and
 * calls followProgress, which reports the state to the shared Progress object and starts the next
 * step. The chain goes onClick → flowStart (POST to "identifications") → startPusher →
 * onPusherChannelConnected → startTokBox → onTokBoxConnected → PermissionsActivity (request 3) →
 * IdentificationActivity (request 0), whose outcome is returned to the caller as an
 * IdentificationResult. A 120 second timeout on mHandler cancels the whole activity unless it is
 * removed first. If the Progress already reports identification data, the login form is skipped
 * and permissions are requested at once (request 2).
 */
package de.dallavex.identityvideo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.dallavex.identityvideo.InstructionBar;
import de.dallavex.identityvideo.PusherManager;
import de.dallavex.identityvideo.Style;
import de.dallavex.identityvideo.TokBoxManager;
import de.dallavex.identityvideo.WaitingTimeTracker;
import de.dallavex.identityvideo.config.AppConfig;
import de.dallavex.identityvideo.sdk.IdentificationResult;
import de.dallavex.identityvideo.sdk.IdentityVideoSDK;
import de.dallavex.identityvideo.sdk.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity implements View.OnClickListener, PusherManager.PusherCallback, TokBoxManager.TokBoxCallback {

	private EditText mEditLastName;
	private EditText mEditCode;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so the values outlive this activity instance and prefill the fields when the screen
	 * is created again in the same process. LAST_PASSWORD holds the code after its mode prefix is
	 * removed: typing "#4711" stores "4711", so a later login from the prefilled field runs in
	 * production mode.
	 */
	private static String LAST_LOGIN = null;
	private static String LAST_PASSWORD = null;
	/**
	 * Step of the connection chain: 0 start, 1 failed, 2 request queued, 3 identification
	 * retrieved, 4 connecting to PusherManager, 5 connected, 6 connecting to TokBoxManager, 7
	 * connected. followProgress does nothing for 2 and only logs for 4 and 6, so those states wait
	 * for a callback.
	 */
	private int mState;

	private Progress mProgress;
	Handler mHandler = new Handler();

	/**
	 * After onCreate this is the same object as mProgress, so data parsed during login is what the
	 * identification result is later read from.
	 */
	private Progress mIdentificationProgress;
	private CheckBox mFirstCheckbox;

	private String serverUrl;

	Runnable mRunnable;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setTitle(R.string.identity_start_title);
        setMenuButton(R.drawable.ic_idtm_helpbutton, false);
        setAppVersion();

        mIdentificationProgress = new Progress();
        Intent intent = getIntent();
        intent.putExtra("progress", mIdentificationProgress);

        // A hash passed by the caller goes into the Progress before hasIdentificationData is
        // checked further down, so it can decide whether the login form is skipped.
        if (intent.hasExtra("identification_hash")) {
            String identificationHash = intent.getStringExtra("identification_hash");
            mIdentificationProgress.setIdentificationHash(identificationHash);
        }


        String firstCheckboxText = getString(R.string.identity_first_checkbox, getString(R.string.identity_terms_and_conditions), getString(R.string.identity_privacy_policy));
        Spannable spans = Spannable.Factory.getInstance().newSpannable(firstCheckboxText);

        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(TermsActivity.getIntent(StartActivity.this));
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(TermsActivity.getIntent(StartActivity.this).putExtra("text", 100));
            }
        };
        String terms = getString(R.string.identity_terms_and_conditions);
        // Spans are placed at the first occurrence of each phrase. The formatted checkbox text
        // must contain both phrases, because indexOf returns -1 for a missing one and setSpan
        // throws on a negative start.
        spans.setSpan(termsClickableSpan, firstCheckboxText.indexOf(terms), firstCheckboxText.indexOf(terms) + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacy = getString(R.string.identity_privacy_policy);
        spans.setSpan(privacyClickableSpan, firstCheckboxText.indexOf(privacy), firstCheckboxText.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFirstCheckbox = findViewById(R.id.first_checkbox);
        mFirstCheckbox.setText(spans);
        // Without LinkMovementMethod the ClickableSpans get no taps, and tapping the text would
        // only toggle the checkbox.
        mFirstCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

        // The permissions screen is launched here, but the rest of onCreate still runs, so the
        // form is fully set up behind it; its answer arrives as request code 2.
        if (mIdentificationProgress.hasIdentificationData()){
            Intent i = new Intent(this, PermissionsActivity.class);
            startActivityForResult(i, 2);
        }

        ImageView buttonLastName = findViewById(R.id.button_info_lastname);
        ImageView buttonCode = findViewById(R.id.button_info_code);
        TextView buttonLogin = findViewById(R.id.button_login);

        mEditLastName = findViewById(R.id.edit_lastname);
        if(LAST_LOGIN != null){
            mEditLastName.setText(LAST_LOGIN);
        }

        mEditCode = findViewById(R.id.edit_code);
        if(LAST_PASSWORD != null){
            mEditCode.setText(LAST_PASSWORD);
        }

        buttonLastName.setOnClickListener(this);
        buttonCode.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);

        mProgress = mIdentificationProgress;

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.identity_please_wait_simple));

        // Each Style value passes through Color.parseColor, which throws IllegalArgumentException
        // on a malformed colour string, so a bad style value stops onCreate.
        if(Style.getInstance(this).styleWelcomeLogoDoTint) {
            ((ImageView)findViewById(R.id.image_logo)).setColorFilter(Color.parseColor(Style.getInstance(this).styleWelcomeLogo), PorterDuff.Mode.SRC_ATOP);
        }

        ((TextView)findViewById(R.id.textViewWelcomeCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeCaption));
        ((TextView)findViewById(R.id.textViewWelcomeCaption)).setText(((TextView)findViewById(R.id.textViewWelcomeCaption)).getText().toString().replaceAll("identity Video", Style.getInstance(this).styleApp));

        ((TextView)findViewById(R.id.textViewWelcomeText)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeText));

        ((TextView)findViewById(R.id.textViewWelcomeIconConvenientCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeIconCaption));
        ((TextView)findViewById(R.id.textViewWelcomeIconQuickCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeIconCaption));
        ((TextView)findViewById(R.id.textViewWelcomeIconSecureCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeIconCaption));

        ((TextView)findViewById(R.id.textViewWelcomeBox)).setBackgroundColor(Color.parseColor(Style.getInstance(this).styleWelcomeBoxBackground));
        ((TextView)findViewById(R.id.textViewWelcomeBox)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeBoxText));

        ((TextView)findViewById(R.id.textViewWelcomeInputCaption)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeInputCaption));

        LinearLayout inputs = findViewById(R.id.inputs);
        GradientDrawable gd = new GradientDrawable();
        // Stroke width is 2 pixels around the input block.
        gd.setStroke(2, Color.parseColor("#b4b4b4"));
        inputs.setBackgroundDrawable(gd);

        mEditLastName.setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeInputText));
        mEditLastName.setHintTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeInputHint));

        buttonLastName.setColorFilter(Color.parseColor(Style.getInstance(this).styleWelcomeInfoButton), PorterDuff.Mode.SRC_ATOP);
        buttonCode.setColorFilter(Color.parseColor(Style.getInstance(this).styleWelcomeInfoButton), PorterDuff.Mode.SRC_ATOP);

        mEditCode.setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeInputText));
        mEditCode.setHintTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeInputHint));

        ((CheckBox)findViewById(R.id.first_checkbox)).setTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeCheckboxText));
        ((CheckBox)findViewById(R.id.first_checkbox)).setLinkTextColor(Color.parseColor(Style.getInstance(this).styleWelcomeCheckboxTextHighlight));

        ((TextView)findViewById(R.id.button_login)).setTextColor(Color.parseColor(Style.getInstance(this).styleButtonText));
        GradientDrawable gdLogin = new GradientDrawable();
        gdLogin.setColor(Color.parseColor(Style.getInstance(this).styleButtonBackground));
        // Radius and stroke are in pixels, not dp.
        gdLogin.setCornerRadius(5);
        gdLogin.setStroke(2, Color.parseColor(Style.getInstance(this).styleButtonBorder));
        ((TextView)findViewById(R.id.button_login)).setBackgroundDrawable(gdLogin);




        // Timeout for the whole connection chain, posted on login. It is removed on state 1, on
        // empty input and on reaching state 7. The Pusher and TokBox error handlers leave it
        // posted, so after such an error the activity still closes with RESULT_CANCELED when the
        // 120 seconds run out.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                Toast.makeText(StartActivity.this, R.string.identity_timeout_error, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish(); // exit from the activity
            }
        };

	}
	
	@Override
	protected void onRightMenuButtonClicked() {
		startActivity(InfoActivity.getIntent(StartActivity.this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_terms) {
            startActivity(TermsActivity.getIntent(StartActivity.this));
		} else if (id == R.id.button_info_lastname) {
			Toast.makeText(this, R.string.identity_surname_request, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.button_info_code) {
			Toast.makeText(this, R.string.identity_reference_number_request, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.button_login) {
			// Without consent nothing else happens: no timeout is posted and no session is
			// touched.
			if (!mFirstCheckbox.isChecked()) {
                YoYo.with(Techniques.Tada).playOn(mFirstCheckbox);
				Toast toast = Toast.makeText(this, R.string.identity_agb_error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}else{
                // timeout for the whole connection flow
                mHandler.postDelayed(mRunnable, 120000);
                // Any earlier PusherManager or TokBoxManager session is closed before a new
                // attempt. The timeout is already posted at this point, which is why the
                // empty-input branch below has to remove it again.
                PusherManager.getInstance(this).disconnect();
                TokBoxManager.getInstance(this, this).finishSession();

                String login = mEditLastName.getText().toString().trim();
                String password = mEditCode.getText().toString().trim();
                // The non-empty check ensures substring(0, 1) has a character to read. Example:
                // "!abc" selects STAGING and sends "abc" as the code.
                if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                    // a leading "#" selects the test mode, a leading "!" the staging mode
                    if (password.substring(0, 1).equals("#")){
                        IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.TEST);
                        password = password.substring(1);
                    } else if (password.substring(0, 1).equals("!")) {
                        IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.STAGING);
                        password = password.substring(1);
                    } else {
                        IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.PRODUCTION);
                    }

                    // Runs only after the SDK mode has been chosen above.
                    PusherManager.getInstance(this).setMode();

                    LAST_LOGIN = login;
                    LAST_PASSWORD = password;
                    mProgress.setIdentificationWithCode(login, password);
                    mState = 0; // start
                    // State 0 shows the progress dialog and sends the identification request.
                    followProgress();
                } else {
                    mHandler.removeCallbacks(mRunnable);
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.identity_incorrect_data)
                            .setPositiveButton(R.string.identity_ok, null)
                            .setCancelable(true)
                            .create()
                            .show();
                }
            }
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is IdentificationActivity, 2 is the permissions screen opened in
        // onCreate, 3 is the permissions screen opened after TokBoxManager connects.
        switch (requestCode) {
            case 0: {
                // result of the identification
                if (resultCode == RESULT_OK) { //-1
                	Intent i = new Intent();
                	// Verification result and transaction id come from the Progress filled during
                	// login; the waiting time comes from a fresh WaitingTimeTracker.
                	IdentificationResult result = new IdentificationResult(mIdentificationProgress.getVerificationResult(), mIdentificationProgress.getTransactionId(), new WaitingTimeTracker(this).getWaitingTimeMillis());
                	i.putExtra("result", result);
                    setResult(RESULT_OK, i);
                    finish();
                }
                if (resultCode == RESULT_CANCELED) { //0
                	IdentificationResult result = new IdentificationResult(false, null, new WaitingTimeTracker(this).getWaitingTimeMillis());
                	Intent i = new Intent();
                	i.putExtra("result", result);
                	setResult(RESULT_CANCELED, i);
                    finish();
                }
                // A result code that is neither OK nor CANCELED leaves the activity open without
                // setting a result.
                return;
            }
            case 2:
                // permissions requested at startup for a passed identification hash
                if (resultCode == RESULT_OK) { //-1
                    // On the path that skips login, the mode may never have been chosen, so it is
                    // derived from the code field (possibly prefilled from LAST_PASSWORD). An
                    // empty field gives PRODUCTION.
                    if (!IdentityVideoSDK.isModeInitialized())
                        setIdentityVideoSdkMode(mEditCode.getText().toString().trim());
                	startActivityForResult(IdentificationActivity.getIntent(this, mIdentificationProgress), 0);
                }else{
                	// Refusing permissions on the skip-login path ends the activity with a failed
                	// result, since no login form was used.
                	IdentificationResult result = new IdentificationResult(false, null, new WaitingTimeTracker(this).getWaitingTimeMillis());
                	Intent i = new Intent();
                	i.putExtra("result", result);
                	setResult(RESULT_CANCELED, i);
                	Toast.makeText(this, R.string.identity_permission_denied, Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            case 3:
                // permissions requested after connecting to TokBox
                if (resultCode == RESULT_OK) { //-1
                    if (!IdentityVideoSDK.isModeInitialized())
                        setIdentityVideoSdkMode(mEditCode.getText().toString().trim());
                	startActivityForResult(IdentificationActivity.getIntent(this, mIdentificationProgress), 0);
                }else{
                	// Here the activity stays open after refusal, so the user can log in again
                	// from the form.
                	Toast.makeText(this, R.string.identity_permission_denied, Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                break;
            }
    }

    // a leading "#" selects the test mode, a leading "!" the staging mode; returns the code without the prefix
    private String setIdentityVideoSdkMode(String password) {
        // startsWith, unlike substring(0, 1) in onClick, also accepts an empty string, which falls
        // through to PRODUCTION.
        if (password.startsWith("#")) {
            IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.TEST);
            password = password.substring(1);
        } else if (password.startsWith("!")) {
            IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.STAGING);
            password = password.substring(1);
        } else {
            IdentityVideoSDK.setMode(IdentityVideoSDK.Mode.PRODUCTION);
        }
        return password;
    }

    /**
     * The Progress receives the state before the switch runs, so it sees every state, including 2,
     * 4 and 6 that trigger no action here.
     */
    private void followProgress() {
		mProgress.updateState(mState);

		switch (mState) {
		case 0:
			Log.e("LoginActivity", "Progress.STATE_START");
			mProgressDialog.show();
			flowStart();
			break;
		case 1:
			// Failure keeps the user on the form with a toast; the failure reason was already
			// stored by the caller.
			Log.e("LoginActivity", "STATE_FAILED");
            mHandler.removeCallbacks(mRunnable);
			mProgressDialog.dismiss();

			Toast.makeText(this, R.string.identity_incorrect_data, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Log.e("LoginActivity", "STATE_IDENTIFICATION_RETRIEVED");
			startPusher();
			break;
		case 4:
			Log.e("LoginActivity", "STATE_CONNECTING_TO_PUSHER");
			break;
		case 5:
			Log.e("LoginActivity", "STATE_CONNECTED_TO_PUSHER");
			startTokBox();

			break;
		case 6:
			Log.e("LoginActivity", "STATE_CONNECTING_TO_TOKBOX");
			break;
		case 7:
			Log.e("LoginActivity", "STATE_CONNECTED_TO_TOKBOX");
            mHandler.removeCallbacks(mRunnable);
			// removeCallbacksAndMessages(null) clears everything posted on mHandler, not only the
			// timeout removed on the line before.
			mHandler.removeCallbacksAndMessages(null);
			mProgressDialog.dismiss();
			// The Progress is moved on to state 11 right after receiving 7 at the top of this
			// method.
			mProgress.updateState(11);
		    Intent i = new Intent(this, PermissionsActivity.class);
		    startActivityForResult(i, 3);
			break;
		default:
			break;
		}
	}

	private void flowStart(){
        // The URL is the mode's endpoint followed by "api/v1/mobile/", so the mode chosen in
        // onClick or onActivityResult decides which server is called.
        serverUrl = IdentityVideoSDK.getInstance().getMode().getEndpoint() + "api/v1/mobile/";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "identifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("LoginActivity", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A body that is not valid JSON counts as failure with reason 3, the
                            // same as a network error, and both paths continue through
                            // followProgress.
                            mProgress.parseRetrieveIdentification(jsonObject);
                            mState = 3; // identification retrieved
                        } catch (JSONException e) {
                            Log.e("LoginActivity", "", e);
                            mState = 1; // failed
                            mProgress.setFailureReason(3);
                        }
                        followProgress();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mState = 1; // failed
                mProgress.setFailureReason(3);
                followProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                mProgress.addRetrieveIdentification(params);
                return params;
            }
        };
        // Expires any cached entry for this URL, so a repeated login does not get a stored
        // response.
        AppConfig.getInstance().getRequestQueue().getCache().invalidate(serverUrl + "identifications", true);
        AppConfig.getInstance().addToRequestQueue(stringRequest);
		// Volley delivers responses later on the main thread, so this assignment comes before the
		// listener sets 3 or 1.
		mState = 2;
	}

	private void startPusher() {
		try {
			// The channel name comes from the identification response parsed in state 3.
			PusherManager.getInstance(this).connect(mProgress.getProgressChannel());
			// If connect throws, mState is not advanced and followProgress receives state 3 again.
			mState = 4; // connecting to Pusher
		} catch (Exception e) {
			e.printStackTrace();
		}
		followProgress();
	}

	private void startTokBox() {
		// The state is set before connect so that a callback arriving later moves it on to 7.
		mState = 6; // connecting to TokBox
		TokBoxManager.getInstance(this, this).connect(this, mProgress.getTokBoxSessionId(), mProgress.getTokBoxToken());
		followProgress();
	}


	/**
	 * This activity only reacts to connection events; the instruction, TAN and verification
	 * callbacks are left empty here.
	 */
	@Override
	public void publishingStarted() {

	}

	@Override
	public void onShowTanInstruction() {

	}

	@Override
	public void onTokBoxConnectionCreated() {

	}
	
	@Override
	public void onTanGenerated() {

	}

	@Override
	public void onTanResult(boolean result) {

	}

	@Override
	public void onShowUserDataConfirmation() {

	}

	@Override
	public void onUserVerificationResult(boolean success) {

	}

	@Override
	public ViewGroup getSubscribtionFrame() {
		// No video view is shown on this screen, so no frame is offered to the subscriber.
		return null;
	}

	@Override
	public void onPusherInstruction(InstructionBar.Instruction instruction) {
		
	}

	@Override
	public void onPusherChannelConnected(String channelName) {
		// Moves the chain from 4 to 5, which starts TokBoxManager.
		mState = 5; // connected to Pusher
		followProgress();
	}

	@Override
	public void onPusherChannelAuthenticationFailure(String channelName, Exception exception) {
		exception.printStackTrace();
		// Only the dialog is closed; mState and the timeout stay as they were.
		mProgressDialog.dismiss();
    	Toast.makeText(this, "Pusher failed to connect", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onTokBoxConnected() {
		mState = 7; // connected to TokBox
		followProgress();
	}

	@Override
	public void onPusherError(String message, String code, Exception exception) {
		exception.printStackTrace();
		mProgressDialog.dismiss();
        // The toast is posted to the UI thread, so this callback may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StartActivity.this, "Pusher failed to connect", Toast.LENGTH_SHORT).show();
            }
        });
		try {
			// The session is closed so the next login starts from a disconnected PusherManager.
			PusherManager.getInstance(this).disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTokBoxError(Exception e) {
		e.printStackTrace();
		mProgressDialog.dismiss();
    	Toast.makeText(this, "Tokbox failed to connect", Toast.LENGTH_SHORT).show();
    	try {
			// Ends the session so a new login attempt can connect again.
			TokBoxManager.getInstance(this, this).finishSession();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

    private void setAppVersion() {
        TextView version = findViewById(R.id.app_version);
        try {
            // Shows the installed package's versionName. If the package lookup fails, the text
            // view keeps its layout text.
            version.setText(String.format("ver. %s", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
