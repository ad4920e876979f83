/*
 * Shows a start screen that either logs the student in on a timer or shows a form to enter a name
 * and number. onCreate starts the app's service, binds the views, loads the stored name and number
 * (writing fixed defaults when either is missing) and then picks a path by isFromApp on the
 * launching intent. On the timer path, loginOrOpenMicroImage calls the DigiLab login only when it
 * is connected, the screen is not finishing and the feature flag is on; in both cases
 * MicroImageActivity opens and this screen finishes. On the form path, validateAndLogin saves the
 * typed values and then logs in.
 */
package com.lanreno.panthera.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanreno.common.timer.NiceTimer;
import com.lanreno.component.ComponentManager;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.R;
import com.lanreno.panthera.settings.StudentSettings;
import com.lanreno.panthera.util.DeviceUtils;
import com.lanreno.panthera.util.FeatureFlags;

/**
 * Welcome screen
 */
public class WelcomeActivity extends FromActivity {
    private ProgressBar progressBar = null;
    private LinearLayout loginLayout = null;
    private EditText nameEdt = null;
    private EditText noEdt = null;
    private Button loginBtn = null;

    /**
     * Set only on the automatic path and left null when the form is shown, which is why onDestroy
     * checks it before stopping.
     */
    private NiceTimer mNiceTimer = null;

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_welcome);

        AppContext appContext = (AppContext) getApplication();
        appContext.startService();
        // Must run before the visibility branch below, which uses the views bound here.
        bindViews();

        String name = StudentSettings.getName();
        String no = StudentSettings.getStudentNo();
        // If either value is missing, both are replaced, so a stored name with no number still
        // becomes Stu01 and 1.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(no)) {
            name = "Stu01";
            no = "1";
            StudentSettings.setName("Stu01");
            StudentSettings.setStudentNo("1");
        }
        if (!isFromApp(getIntent())) {
            progressBar.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            scheduleAutoLogin(name, no);
        } else {
            progressBar.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            nameEdt.setText(name);
            noEdt.setText(no);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen that goes before its timer fires, e.g. on rotation, neither logs in nor opens
        // the main screen; the new screen's own timer does.
        if (mNiceTimer != null) {
            mNiceTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the app's whole process after the default back handling, rather than only closing
        // this screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progress);
        loginLayout = findViewById(R.id.login_layout);
        nameEdt = findViewById(R.id.student_name_edt);
        noEdt = findViewById(R.id.student_no_edt);
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open when a field is empty, so the error set on that field
                // stays visible.
                if (validateAndLogin()) {
                    finish();
                }
            }
        });
    }

    private void loginOrOpenMicroImage(String name, String no) {
        // The isFinishing check keeps a screen that is already closing from logging in; when any
        // condition fails, the micro image screen still opens, just without a DigiLab login.
        if (ComponentManager.getInstance().getDigiLabApi().isConnected()
                && !isFinishing()
                && (FeatureFlags.isDigilabEnabled(this))) {
            login(name, no);
            finish();
        } else {
            DeviceUtils.startActivity(this, MicroImageActivity.class);
            finish();
        }
    }

    private void login(String name, String no) {
        ComponentManager.getInstance().getDigiLabApi().login(name, no);
        // Open micro image activity
        DeviceUtils.startActivity(this, MicroImageActivity.class);
    }

    private void scheduleAutoLogin(final String name, final String no) {
        mNiceTimer = new NiceTimer();
        // Interval of 2000 ms and a count of 2; the listener below runs the login decision on
        // timeout.
        mNiceTimer.setInterval(2000L);
        mNiceTimer.setCount(2L);
        mNiceTimer.setOnTimerListener(new NiceTimer.OnTimerListener() {
            @Override
            public void onTimeout() {
                loginOrOpenMicroImage(name, no);
            }
        });
        mNiceTimer.start();
    }

    private boolean validateAndLogin() {
        String name = nameEdt.getText().toString();
        String no = noEdt.getText().toString();
        // The name is checked first, so when both fields are empty only the name field shows an
        // error.
        if (TextUtils.isEmpty(name)) {
            nameEdt.setError(getString(R.string.required_field));
            return false;
        }
        if (TextUtils.isEmpty(no)) {
            noEdt.setError(getString(R.string.required_field));
            return false;
        }
        // Saved before login, so the next automatic start uses these values instead of the
        // defaults.
        StudentSettings.setName(name);
        StudentSettings.setStudentNo(no);

        login(name, no);
        return true;
    }
}
