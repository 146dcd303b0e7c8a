/*
 * Shows a small themed dialog that captures one spoken phrase with the platform SpeechRecognizer
 * and hands the top hypothesis to a VoiceRecognizerInterface callback. onCreate builds the
 * recognizer and its request intent, then starts listening at once, and a tap on the microphone
 * starts it again. The dialog registers itself as the RecognitionListener, so partial hypotheses
 * and error texts appear in the label while recognition runs. A final result goes to the callback
 * and closes the dialog, and dismiss releases the recognizer. On Android M and later, listening
 * only begins once RECORD_AUDIO has been granted.
 */
package com.valletor.dict.mgr.voicerecognition;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnerix.PreferencesHelper;
import com.valletor.dict.mgr.PrefDynamic;
import com.valletor.dict.mgr.R;
import com.valletor.dict.mgr.theme.ThemeUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

public class VoiceRecognizerDialog extends Dialog implements RecognitionListener {
    /**
     * Request code passed to ActivityCompat.requestPermissions, so the activity can match the
     * permission result to this dialog.
     */
    public static final int MY_PERMISSIONS_RECORD_AUDIO = 3;
    /**
     * Host activity, used for the theme color, for runOnUiThread and as the target of the
     * permission request.
     */
    private final Activity activity;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private int backGroundColor;
    private ImageView btnMicrophone;
    private TextView tvLabel;
    /**
     * Name of the last recognition error. It is null until onError first runs, and the delayed
     * label update in startListening checks it.
     */
    private String errorMessage;
    private VoiceRecognizerInterface voiceRecognizerInterface;

    public VoiceRecognizerDialog(@NonNull Context context, Activity activity, VoiceRecognizerInterface voiceRecognizerInterface) {
        super(context);
        this.activity = activity;
        this.voiceRecognizerInterface = voiceRecognizerInterface;
    }

    @Override
    public void dismiss() {
        // The recognizer is only created in onCreate, so a dialog dismissed before it was shown
        // has nothing to destroy.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.speech_dialog);

        // A transparent decor leaves only the container's own background shape visible.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        LinearLayout llContainer = (LinearLayout) findViewById(R.id.llContainer);
        ThemeUtil.setBackgroundColorForDrawableShape(llContainer, ThemeUtil.getColorButtonNormal(activity));

        btnMicrophone = findViewById(R.id.btnMicrophone);
        // SRC_ATOP tints only the icon's opaque pixels white and keeps its transparency.
        btnMicrophone.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        tvLabel = findViewById(R.id.tvLabel);
        setTextViewAppearance(tvLabel);

        Context context = getContext();
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        // The device's configured locale sets the recognition language, for example "en" for an
        // English locale.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        // Partial results make the recognizer call onPartialResults, which shows live text in the
        // label.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());


        btnMicrophone.setOnClickListener(view -> startListening(false));
        startListening(true);

    }


    private void colorOnUiThread() {
        activity.runOnUiThread(() -> goColor());
    }

    private void goColor() {
        // Takes the decor view's solid color before making the decor transparent, then paints the
        // container with that color. The cast needs the container background to be a
        // GradientDrawable.
        backGroundColor = getWindow().getDecorView().getSolidColor();
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        LinearLayout llContainer = (LinearLayout) findViewById(R.id.llContainer);
        GradientDrawable drawable = (GradientDrawable) llContainer.getBackground();
        drawable.setColor(backGroundColor);
    }


    private void setTextViewAppearance(TextView textView) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(textView.getContext());
        PrefDynamic.setFont(textView, preferencesHelper);
    }


    private boolean hasAudioPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    private void askAudioPermissions(Context context, Activity activity) {
        if (hasAudioPermission(context)) {
            return;
        }

        tvLabel.setText(getContext().getResources().getString(R.string.search_word_voice_permission));
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.RECORD_AUDIO},
                MY_PERMISSIONS_RECORD_AUDIO);
    }


    private void startListening(boolean listenAgain) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission, the request is shown and the method returns without
            // listening. Recognition starts only on a later call, such as a microphone tap.
            if (!hasAudioPermission(getContext())) {
                askAudioPermissions(getContext(), activity);
                return;
            }
        }


        mSpeechRecognizer.setRecognitionListener(this);
        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);

        // On the first, automatic start, the "..." label appears after 700 ms and only if no error
        // has been recorded by then. This way an early error message is not overwritten.
        if (listenAgain) {
            new Handler().postDelayed(() -> activity.runOnUiThread(() -> {
                if (errorMessage == null) {
                    tvLabel.setText("...");
                }
            }), 700);
        } else {
            tvLabel.setText("...");
        }
    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onBufferReceived(byte[] arg0) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int errorCode) {
        // Turns the code into a readable name, and unknown codes become their number in
        // parentheses, for example 42 gives "(42)".
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = "ERROR_NETWORK_TIMEOUT";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = "ERROR_NETWORK";
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = "ERROR_AUDIO";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = "ERROR_SERVER";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = "ERROR_CLIENT";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = "ERROR_SPEECH_TIMEOUT";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = "ERROR_NO_MATCH";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = "ERROR_RECOGNIZER_BUSY";
                break;
            default:
                errorMessage = "(" + errorCode + ")";
                break;
        }

        // No match and missing permission get localized messages. Every other error shows the
        // formatted name, for example "Exception: ERROR_NETWORK. Internet?".
        if (errorCode == SpeechRecognizer.ERROR_NO_MATCH) {
            tvLabel.setText(getContext().getResources().getString(R.string.search_word_voice_try_again));
        } else if (errorCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
            tvLabel.setText(getContext().getResources().getString(R.string.search_word_voice_permission));
        } else {
            tvLabel.setText(MessageFormat.format("Exception: {0}. Internet?", errorMessage));

        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> matches = partialResults
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // A missing or empty hypothesis list leaves the label unchanged.
        if (matches == null) {
            return;
        }

        if (matches.size() <= 0) {
            return;
        }

        String partial = matches.get(0);

        // Blank hypotheses are skipped, so the label keeps the last non-empty partial text.
        if (partial != null && partial.trim().length() > 0) {
            tvLabel.setText(partial);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle arg0) {

    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // If the result carries no hypotheses, the method returns early and the dialog stays open.
        if (matches == null) {
            return;
        }

        if (matches.size() <= 0) {
            return;
        }

        // Only the first hypothesis is used.
        String res = matches.get(0);
        tvLabel.setText(res);
        if (voiceRecognizerInterface != null) {
            voiceRecognizerInterface.spokenText(res);
        }
        // Dismissing also destroys the recognizer, so this dialog receives no further callbacks.
        dismiss();

    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

}
