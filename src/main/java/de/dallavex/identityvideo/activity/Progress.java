/*
 * Holds the data of one identification: how to look it up (hash, or surname and code), the session
 * values returned by the backend, and the outcome. Each new instance becomes the current one, and
 * readResolve maps deserialized copies, such as intent extras, back to it, so screens passing a
 * Progress share one object within the process. The fields mState and mFailureReason are
 * write-only in this class.
 */
package de.dallavex.identityvideo.activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

/**
 * State of one identification. Within the process a deserialized copy resolves to the object it was
 * made from, so the outcome stored there reaches the screen that started it.
 */
public class Progress implements Serializable {

    /**
     * The instance constructed last; deserialization in this process resolves to it.
     */
    private static Progress sCurrent;

    private String mIdentificationHash;
    private String mLogin;
    private String mPassword;
    private int mState;
    private int mFailureReason;

    private String mTransactionId;
    private String mProgressChannel;
    private String mTokBoxSessionId;
    private String mTokBoxToken;
    private boolean mVerificationResult;

    public Progress() {
        // Constructing a new Progress replaces the current one, so copies of an older Progress
        // deserialized afterwards resolve to the newer object.
        sCurrent = this;
    }

    private Object readResolve() {
        // Java serialization calls this after reading a copy. While the process keeps a current
        // instance, that instance replaces the copy; after a process restart sCurrent is null and
        // the copy itself is used.
        return sCurrent != null ? sCurrent : this;
    }

    public void setIdentificationHash(String identificationHash) {
        mIdentificationHash = identificationHash;
    }

    public boolean hasIdentificationData() {
        return mIdentificationHash != null;
    }

    public void setIdentificationWithCode(String login, String password) {
        // Clearing the hash makes addRetrieveIdentification send surname and code instead.
        mIdentificationHash = null;
        mLogin = login;
        mPassword = password;
    }

    public void addRetrieveIdentification(Map<String, String> params) {
        // The hash takes precedence; surname and code are sent only when no hash is set.
        if (mIdentificationHash != null) {
            params.put("hash", mIdentificationHash);
        } else {
            params.put("surname", mLogin);
            params.put("code", mPassword);
        }
    }

    /**
     * All four keys are required; getString throws JSONException for a missing one. Fields are
     * assigned in order, so those before the missing key stay set.
     */
    public void parseRetrieveIdentification(JSONObject identification) throws JSONException {
        mTransactionId = identification.getString("transaction_id");
        mProgressChannel = identification.getString("pusher_channel");
        mTokBoxSessionId = identification.getString("tokbox_session_id");
        mTokBoxToken = identification.getString("tokbox_token");
    }

    public void updateState(int state) {
        mState = state;
    }

    public void setFailureReason(int failureReason) {
        mFailureReason = failureReason;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getProgressChannel() {
        return mProgressChannel;
    }

    public String getTokBoxSessionId() {
        return mTokBoxSessionId;
    }

    public String getTokBoxToken() {
        return mTokBoxToken;
    }

    public boolean getVerificationResult() {
        return mVerificationResult;
    }

    public void setVerificationResult(boolean verificationResult) {
        mVerificationResult = verificationResult;
    }
}
