package de.dallavex.identityvideo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.dallavex.identityvideo.InstructionBar;
import de.dallavex.identityvideo.PusherManager;
import de.dallavex.identityvideo.TokBoxManager;
import de.dallavex.identityvideo.WaitingTimeTracker;
import de.dallavex.identityvideo.config.AppConfig;
import de.dallavex.identityvideo.sdk.CustomVideoCapturer;
import de.dallavex.identityvideo.sdk.IdentityVideoSDK;
import de.dallavex.identityvideo.sdk.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video call with the agent: the user's camera, the agent's stream, the agent's instructions,
 * the TAN, the confirmation of the user's data and the result. It ends with RESULT_OK once the agent
 * sends the verification result, which it stores in the Progress.
 */
public class IdentificationActivity extends AppCompatActivity implements View.OnClickListener, PusherManager.PusherCallback, TokBoxManager.TokBoxCallback {

    private static final int[] TAN_DIGITS = {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5};

    /**
     * The keys of the user data the agent sends, in the order they are shown, and their labels.
     */
    private static final String[] USER_DATA_KEYS = {"honorific", "name", "surname", "gender", "date_of_birth",
            "place_of_birth", "nationality", "address", "post_code", "city", "country", "phone", "mail",
            "serial_number", "issued_at", "authority", "expiry_date", "pseudonym", "drivinglicense_no",
            "drivinglicense_classes", "drivinglicense_issuedate", "drivinglicense_expirydate"};
    private static final int[] USER_DATA_LABELS = {R.string.identity_response_honorific, R.string.identity_response_name,
            R.string.identity_response_surname, R.string.identity_response_gender, R.string.identity_response_date_of_birth,
            R.string.identity_response_place_of_birth, R.string.identity_response_nationality, R.string.identity_response_address,
            R.string.identity_response_post_code, R.string.identity_response_city, R.string.identity_response_country,
            R.string.identity_response_phone, R.string.identity_response_mail, R.string.identity_response_serial_number,
            R.string.identity_response_issued_at, R.string.identity_response_authority, R.string.identity_response_expiry_date,
            R.string.identity_response_pseudonym, R.string.identity_response_drivinglicense_no,
            R.string.identity_response_drivinglicense_classes, R.string.identity_response_drivinglicense_issuedate,
            R.string.identity_response_drivinglicense_expirydate};

    private Progress mProgress;
    private InstructionBar mInstructionBar;
    private WaitingTimeTracker mWaitingTimeTracker;

    public static Intent getIntent(Context context, Progress progress) {
        return new Intent(context, IdentificationActivity.class).putExtra("progress", progress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);

        mProgress = (Progress) getIntent().getSerializableExtra("progress");
        mInstructionBar = (InstructionBar) findViewById(R.id.instructionbar);
        mWaitingTimeTracker = new WaitingTimeTracker(this);

        findViewById(R.id.toolbar_close).setOnClickListener(this);
        findViewById(R.id.button_swap_camera).setOnClickListener(this);
        findViewById(R.id.button_swap_light).setOnClickListener(this);

        // Pusher and TokBox events come to this screen from now on. After a login StartActivity has
        // subscribed the channel and connected the session already; a deep link brings only the
        // transaction id, so the identification is retrieved and the channel subscribed first.
        PusherManager.getInstance(this);
        if (mProgress.getTokBoxSessionId() == null) {
            retrieveIdentification();
        } else {
            connectTokBox();
        }
    }

    @Override
    public void onBackPressed() {
        confirmCancel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_close) {
            confirmCancel();
            return;
        }
        CustomVideoCapturer capturer = TokBoxManager.getInstance(this, this).getCapturer();
        if (capturer == null) {
            return;
        }
        if (id == R.id.button_swap_camera) {
            try {
                capturer.swapCamera(capturer.isFrontCamera() ? capturer.getMainCameraIndex() : capturer.getFrontCameraIndex());
            } catch (Exception e) {
                Toast.makeText(this, R.string.identity_cannot_change_camera, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.button_swap_light) {
            if (capturer.isFrontCamera()) {
                Toast.makeText(this, R.string.identity_no_flashlight, Toast.LENGTH_SHORT).show();
            } else {
                capturer.toggleFlashLight();
            }
        }
    }

    private void retrieveIdentification() {
        final String url = IdentityVideoSDK.getInstance().getMode().getEndpoint() + "api/v1/mobile/identifications";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mProgress.parseRetrieveIdentification(new JSONObject(response));
                            PusherManager.getInstance(IdentificationActivity.this).connect(mProgress.getProgressChannel());
                        } catch (JSONException e) {
                            endSession(RESULT_CANCELED, getString(R.string.identity_connection_failed_try_again));
                            return;
                        }
                        connectTokBox();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                endSession(RESULT_CANCELED, getString(R.string.identity_connection_failed_try_again));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                mProgress.addRetrieveIdentification(params);
                return params;
            }
        };
        AppConfig.getInstance().getRequestQueue().getCache().invalidate(url, true);
        AppConfig.getInstance().addToRequestQueue(request);
    }

    private void connectTokBox() {
        TokBoxManager.getInstance(this, this).connect(this, mProgress.getTokBoxSessionId(), mProgress.getTokBoxToken());
    }

    private void confirmCancel() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.identity_cancel_session_confirm)
                .setPositiveButton(R.string.identity_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endSession(RESULT_CANCELED, null);
                    }
                })
                .setNegativeButton(R.string.identity_no, null)
                .show();
    }

    private void endSession(int resultCode, String message) {
        if (isFinishing()) {
            return;
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        mWaitingTimeTracker.stop();
        TokBoxManager.getInstance(this, this).finishSession();
        PusherManager.getInstance(this).disconnect();
        setResult(resultCode);
        finish();
    }

    private void showInstruction(int text) {
        mInstructionBar.setInstruction(new InstructionBar.Instruction(getString(text), null, null));
    }

    private void showTanInput() {
        final View view = getLayoutInflater().inflate(R.layout.view_taninput, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.identity_taninput_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.identity_taninput_verify, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder tan = new StringBuilder();
                        for (int digit : TAN_DIGITS) {
                            tan.append(((EditText) view.findViewById(digit)).getText());
                        }
                        TokBoxManager.getInstance(IdentificationActivity.this, IdentificationActivity.this).sendTan(tan.toString());
                        showInstruction(R.string.identity_taninput_verifying);
                    }
                })
                .show();
    }

    @Override
    public void publishingStarted() {
        mWaitingTimeTracker.start();
    }

    @Override
    public void onTokBoxConnectionCreated() {
        // the agent joined the call
        mWaitingTimeTracker.stop();
    }

    @Override
    public ViewGroup getSubscribtionFrame() {
        return (ViewGroup) findViewById(R.id.frame_receive);
    }

    @Override
    public void onTokBoxConnected() {
        TokBoxManager.getInstance(this, this).publish(this, (ViewGroup) findViewById(R.id.frame_send));
    }

    @Override
    public void onTokBoxError(Exception e) {
        endSession(RESULT_CANCELED, e.getMessage());
    }

    @Override
    public void onShowTanInstruction() {
        showInstruction(R.string.identity_identification_wait_for_tan);
    }

    @Override
    public void onTanGenerated() {
        showTanInput();
    }

    @Override
    public void onTanResult(boolean result) {
        if (result) {
            showInstruction(R.string.identity_taninput_valid);
        } else {
            showInstruction(R.string.identity_taninput_invalid);
            showTanInput();
        }
    }

    @Override
    public void onShowUserDataConfirmation() {
        JSONObject userData = TokBoxManager.getInstance(this, this).getUserData();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < USER_DATA_KEYS.length; i++) {
            String value = userData.optString(USER_DATA_KEYS[i]);
            if (!TextUtils.isEmpty(value)) {
                text.append(getString(USER_DATA_LABELS[i])).append(": ").append(value).append('\n');
            }
        }
        new AlertDialog.Builder(this)
                .setMessage(text.toString().trim())
                .setCancelable(false)
                .setPositiveButton(R.string.identity_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TokBoxManager.getInstance(IdentificationActivity.this, IdentificationActivity.this).sendUserDataConfirmation(true);
                    }
                })
                .setNegativeButton(R.string.identity_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TokBoxManager.getInstance(IdentificationActivity.this, IdentificationActivity.this).sendUserDataConfirmation(false);
                    }
                })
                .show();
    }

    @Override
    public void onUserVerificationResult(boolean success) {
        // Within the process the Progress from the Intent is the one that StartActivity reads.
        mProgress.setVerificationResult(success);
        endSession(RESULT_OK, getString(success ? R.string.identity_verificationresult_success : R.string.identity_verificationresult_failure));
    }

    @Override
    public void onPusherInstruction(InstructionBar.Instruction instruction) {
        mInstructionBar.setInstruction(instruction);
    }

    @Override
    public void onPusherChannelConnected(String channelName) {
        // The TokBox session is connected independently of the channel.
    }

    @Override
    public void onPusherChannelAuthenticationFailure(String channelName, Exception exception) {
        endSession(RESULT_CANCELED, exception.getMessage());
    }

    @Override
    public void onPusherError(String message, String code, Exception exception) {
        endSession(RESULT_CANCELED, message);
    }
}
