/*
 * Builds the two buttons in code, stacked and centred, and sends their clicks to one
 * ClickListener. The state lives in mCapturing and mRecording. setRecording keeps the record
 * button's label and the capture button's enabled state in step with mRecording, and reset() is
 * the only call that clears mCapturing.
 */
package com.lanreno.panthera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanreno.panthera.R;

/**
 * The capture and record buttons. A capture click marks the buttons capturing until reset(); a
 * record click toggles recording and reports the new state. Capture is off while recording, as
 * reset() after a capture would also end the recording state.
 */
public class CameraButtons extends LinearLayout {

    public interface ClickListener {
        void onRecordClick(boolean isRecording);

        void onCaptureClick();
    }

    private final Button mCaptureBtn;
    private final Button mRecordBtn;
    private ClickListener mListener = null;
    private boolean mCapturing = false;
    private boolean mRecording = false;

    public CameraButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mCaptureBtn = new Button(context);
        mCaptureBtn.setId(R.id.capture_btn);
        mCaptureBtn.setText(R.string.capture);
        addView(mCaptureBtn);
        mRecordBtn = new Button(context);
        mRecordBtn.setId(R.id.record_btn);
        addView(mRecordBtn);

        mCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a second guard beside the disabled button, so a capture never starts
                // while recording.
                if (mRecording) {
                    return;
                }
                // Stays true until reset(); no other click clears it.
                mCapturing = true;
                if (mListener != null) {
                    mListener.onCaptureClick();
                }
            }
        });
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener runs, so onRecordClick receives the new
                // state: true means recording has just started.
                setRecording(!mRecording);
                if (mListener != null) {
                    mListener.onRecordClick(mRecording);
                }
            }
        });
        // Gives the record button its label, which it has not had up to this point, and enables
        // capture.
        setRecording(false);
    }

    public void setOnClickListener(ClickListener listener) {
        mListener = listener;
    }

    public boolean isCapturing() {
        return mCapturing;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void setRecording(boolean recording) {
        mRecording = recording;
        mRecordBtn.setText(recording ? R.string.stop_record : R.string.record);
        mCaptureBtn.setEnabled(!recording);
    }

    /**
     * Back to idle: neither capturing nor recording.
     */
    public void reset() {
        mCapturing = false;
        setRecording(false);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Lays the buttons out again after the bars around the preview have shown or hidden.
     */
    public void updateLayout() {
        requestLayout();
    }
}
