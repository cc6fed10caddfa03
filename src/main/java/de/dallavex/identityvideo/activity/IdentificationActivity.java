/*
 * Runs the video identification with an agent. With no session data yet, it posts the
 * identification request, subscribes the Pusher progress channel and then connects TokBox;
 * otherwise it connects TokBox directly. Once connected it publishes the camera, shows the agent's
 * stream and reacts to agent signals: TAN prompts, user-data confirmation and the final
 * verification result, which it stores in the shared Progress. Pusher instructions update the bar.
 * Every way out goes through endSession, which stops the waiting timer, closes both connections
 * and finishes with a result.
 */
package de.dallavex.identityvideo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video call with the agent. It ends with RESULT_OK once the agent sends the verification result.
 */
public class IdentificationActivity extends AppCompatActivity implements View.OnClickListener, PusherManager.PusherCallback, TokBoxManager.TokBoxCallback {

    /**
     * The order of these five fields is the order of the digits in the TAN sent to the agent.
     */
    private static final int[] TAN_DIGITS = {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5};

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

        // Progress resolves on deserialization to the instance created last in this process, so
        // writes here such as the verification result reach the starting screen.
        mProgress = (Progress) getIntent().getSerializableExtra("progress");
        mInstructionBar = findViewById(R.id.instructionbar);
        mWaitingTimeTracker = new WaitingTimeTracker(this);

        findViewById(R.id.toolbar_close).setOnClickListener(this);
        findViewById(R.id.button_swap_camera).setOnClickListener(this);
        findViewById(R.id.button_swap_light).setOnClickListener(this);

        // Pusher events come here from now on; a deep link brings only the transaction id.
        PusherManager.getInstance(this);
        // No TokBox session id means only the identification data or the transaction id is known,
        // so the backend is asked for the session first.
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
        // The capturer is null before publishing and after the session ends; camera taps are then
        // ignored.
        CustomVideoCapturer capturer = tokBox().getCapturer();
        if (capturer == null) {
            return;
        }
        if (id == R.id.button_swap_camera) {
            try {
                // Switches to whichever camera is not active; any failure only shows a toast and
                // the call goes on.
                capturer.swapCamera(capturer.isFrontCamera() ? capturer.getMainCameraIndex() : capturer.getFrontCameraIndex());
            } catch (Exception e) {
                Toast.makeText(this, R.string.identity_cannot_change_camera, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.button_swap_light) {
            // The flashlight is only toggled on the main camera; on the front camera the user gets
            // a hint instead.
            if (capturer.isFrontCamera()) {
                Toast.makeText(this, R.string.identity_no_flashlight, Toast.LENGTH_SHORT).show();
            } else {
                capturer.toggleFlashLight();
            }
        }
    }

    private void retrieveIdentification() {
        // The request posts form parameters from Progress, either the hash or surname and code, to
        // the current mode's identifications endpoint.
        AppConfig.getInstance().addToRequestQueue(new StringRequest(Request.Method.POST,
                IdentityVideoSDK.getInstance().getMode().getEndpoint() + "api/v1/mobile/identifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must carry all four session values; after parsing, the
                            // progress channel is subscribed, and TokBox is connected only after
                            // the try block succeeds.
                            mProgress.parseRetrieveIdentification(new JSONObject(response));
                            PusherManager.getInstance(IdentificationActivity.this).connect(mProgress.getProgressChannel());
                        } catch (JSONException e) {
                            endSession(RESULT_CANCELED, getString(R.string.identity_connection_failed_try_again));
                            // Returning keeps connectTokBox from running with session data that
                            // was never filled in.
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
        });
    }

    private TokBoxManager tokBox() {
        // Each call registers this screen again as the TokBox callback, so events from a session
        // kept by the manager reach the current instance.
        return TokBoxManager.getInstance(this, this);
    }

    private void connectTokBox() {
        tokBox().connect(this, mProgress.getTokBoxSessionId(), mProgress.getTokBoxToken());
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
        // Both connections can report errors for the same failure; this guard makes only the first
        // call toast, tear down and set the result.
        if (isFinishing()) {
            return;
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        // Stopping here also records an end time when the user leaves before the agent joins; stop
        // has no effect if the agent already joined.
        mWaitingTimeTracker.stop();
        tokBox().finishSession();
        PusherManager.getInstance(this).disconnect();
        setResult(resultCode);
        finish();
    }

    private void showInstruction(int text) {
        // Passing null details and counter makes the bar show only the main text row.
        mInstructionBar.setInstruction(new InstructionBar.Instruction(getString(text), null, null));
    }

    private void showTanInput() {
        // Inflated without a parent because the dialog becomes its container.
        final View view = getLayoutInflater().inflate(R.layout.view_taninput, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.identity_taninput_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.identity_taninput_verify, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Digits are joined in TAN_DIGITS order; empty fields add nothing, so a
                        // partly filled dialog sends a shorter TAN.
                        StringBuilder tan = new StringBuilder();
                        for (int digit : TAN_DIGITS) {
                            tan.append(((EditText) view.findViewById(digit)).getText());
                        }
                        tokBox().sendTan(tan.toString());
                        // The bar keeps this text until the agent's tan_result signal replaces it.
                        showInstruction(R.string.identity_taninput_verifying);
                    }
                })
                .show();
    }

    @Override
    public void publishingStarted() {
        // Waiting starts when the own stream is published.
        mWaitingTimeTracker.start();
    }

    @Override
    public void onTokBoxConnectionCreated() {
        // A new connection in the session, such as the agent joining, ends the waiting time.
        mWaitingTimeTracker.stop();
    }

    @Override
    public ViewGroup getSubscribtionFrame() {
        return (ViewGroup) findViewById(R.id.frame_receive);
    }

    @Override
    public void onTokBoxConnected() {
        // Publishing needs a connected session, so it starts from this callback, including the
        // immediate one for a reused session.
        tokBox().publish(this, (ViewGroup) findViewById(R.id.frame_send));
    }

    @Override
    public void onTokBoxError(Exception e) {
        // An exception without a message passes null, and endSession then finishes without a
        // toast.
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
            // A wrong TAN shows the hint and opens the input dialog again, so the user can retry
            // until the agent reports a valid one.
            showTanInput();
        }
    }

    @Override
    public void onShowUserDataConfirmation() {
        // One listener serves both buttons: which is BUTTON_POSITIVE for yes and BUTTON_NEGATIVE
        // for no, giving true or false.
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tokBox().sendUserDataConfirmation(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        // Non-null here, because the manager only calls this after the user_data signal parsed.
        JSONObject userData = tokBox().getUserData();
        StringBuilder text = new StringBuilder();
        for (Iterator<String> keys = userData.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key is shown only if a string resource named identity_response_ plus the key
            // exists; for example a key "surname" needs identity_response_surname, and keys
            // without a label are left out of the dialog.
            int label = getResources().getIdentifier("identity_response_" + key, "string", getPackageName());
            if (label != 0) {
                text.append(getString(label)).append(": ").append(userData.optString(key)).append('\n');
            }
        }
        new AlertDialog.Builder(this)
                .setMessage(text.toString().trim())
                .setCancelable(false)
                .setPositiveButton(R.string.identity_yes, answer)
                .setNegativeButton(R.string.identity_no, answer)
                .show();
    }

    @Override
    public void onUserVerificationResult(boolean success) {
        mProgress.setVerificationResult(success);
        // RESULT_OK marks a finished verification whether it passed or failed; the outcome itself
        // is in Progress.
        endSession(RESULT_OK, getString(success ? R.string.identity_verificationresult_success : R.string.identity_verificationresult_failure));
    }

    @Override
    public void onPusherInstruction(InstructionBar.Instruction instruction) {
        mInstructionBar.setInstruction(instruction);
    }

    @Override
    public void onPusherChannelConnected(String channelName) {
    }

    @Override
    public void onPusherChannelAuthenticationFailure(String channelName, Exception exception) {
        // The session ends as soon as the progress channel cannot be authorized.
        endSession(RESULT_CANCELED, exception.getMessage());
    }

    @Override
    public void onPusherError(String message, String code, Exception exception) {
        // Pusher's own error text becomes the toast.
        endSession(RESULT_CANCELED, message);
    }
}
