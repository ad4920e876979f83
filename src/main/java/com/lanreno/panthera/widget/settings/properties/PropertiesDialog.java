/*
 * Builds the layout once. setUiBeforShow then opens a CameraPropertyRepository and fills mRows
 * with sliders, either asynchronously from the Wi-Fi camera's reported properties or at once with
 * 0 to 100 ranges, seeded from the repository's current preset. mBars is the single source for
 * snapshot, applyPreset and the exposure lock, so a slider takes part in presets only once it is
 * registered there. After the rows are built a snapshot is handed to addDefault, and onStop closes
 * the repository.
 */
package com.lanreno.panthera.widget.settings.properties;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.camera.wifi.WifiCamera;
import com.lanreno.common.util.ToastUtils;
import com.lanreno.panthera.R;
import com.lanreno.panthera.db.CameraPropertyRepository;
import com.lanreno.panthera.model.CameraSettings;
import com.lanreno.panthera.settings.CameraPropertiesSettings;
import com.lanreno.panthera.widget.SelectListDialog;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.d;
import com.warkiz.widget.e;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One slider per image property the camera offers, and auto exposure; each change goes to the
 * camera at once. A Wi-Fi camera lists its properties with their ranges; other cameras get 0 to
 * 100, starting from the current preset. Presets keep the slider values under a name, per camera
 * type: "default" holds the values found when the dialog was first opened for that type.
 */
class PropertiesDialog extends BaseDialog<PropertiesDialog> implements d {

    /**
     * Non-Wi-Fi cameras use the first eight, in this order. Wi-Fi cameras show whichever of all
     * sixteen they report, still in this order.
     */
    private static final CameraParameter[] SLIDERS = {
            CameraParameter.Brightness, CameraParameter.Contrast, CameraParameter.Saturation,
            CameraParameter.Sharpness, CameraParameter.Hue, CameraParameter.Gamma,
            CameraParameter.Gain, CameraParameter.Exposure,
            CameraParameter.HUB_Brightness, CameraParameter.HUB_Contrast, CameraParameter.HUB_Saturation,
            CameraParameter.HUB_Sharpness, CameraParameter.HUB_Hue, CameraParameter.HUB_Gamma,
            CameraParameter.HUB_Gain, CameraParameter.HUB_Exposure};

    private final Camera2 mCamera;
    /**
     * Any camera that is not a WifiCamera is filed under TYPE_USB_CAMERA, and presets are listed
     * and saved per this type.
     */
    private final int mType;
    /**
     * Insertion order follows SLIDERS, so snapshot and applyPreset visit the plain parameters
     * before their HUB_ counterparts.
     */
    private final Map<CameraParameter, IndicatorSeekBar> mBars = new LinkedHashMap<>();
    /**
     * Created anew in each setUiBeforShow and closed in onStop; null until the dialog is first
     * shown.
     */
    private CameraPropertyRepository mRepository = null;

    private LinearLayout mRows = null;
    private TextView mPresetTv = null;
    private EditText mNameEdt = null;

    PropertiesDialog(Context context, Camera2 camera) {
        super(context);
        mCamera = camera;
        mType = camera instanceof WifiCamera ? CameraSettings.TYPE_WIFI_CAMERA : CameraSettings.TYPE_USB_CAMERA;
    }

    @Override
    public View onCreateView() {
        d(0.5f);

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));

        mPresetTv = addText(content, null);
        LinearLayout saveRow = new LinearLayout(mContext);
        mNameEdt = new EditText(mContext);
        mNameEdt.setHint(R.string.preset_name);
        mNameEdt.setTextColor(Color.WHITE);
        saveRow.addView(mNameEdt, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button saveBtn = new Button(mContext);
        saveBtn.setText(R.string.save_preset);
        saveRow.addView(saveBtn);
        content.addView(saveRow);
        mRows = new LinearLayout(mContext);
        mRows.setOrientation(LinearLayout.VERTICAL);
        content.addView(mRows);

        mPresetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPresets();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePreset(mNameEdt.getText().toString().trim());
            }
        });

        ScrollView scroll = new ScrollView(mContext);
        scroll.setBackground(CornerUtils.cornerDrawable(ContextCompat.getColor(mContext,
                R.color.translucent_black), dp2px(5)));
        scroll.addView(content);
        return scroll;
    }

    @Override
    public void setUiBeforShow() {
        mRepository = new CameraPropertyRepository();
        showPresetName();
        if (mCamera instanceof WifiCamera) {
            ((WifiCamera) mCamera).requestProperties(new WifiCamera.PropertiesListener() {
                @Override
                public void onPropertiesReceived(final Map<String, CameraProperty> properties) {
                    // Views are built only on the main thread, so the reply is posted to mRows
                    // before any slider is added.
                    mRows.post(new Runnable() {
                        @Override
                        public void run() {
                            for (CameraParameter parameter : SLIDERS) {
                                // Properties are matched by the parameter's id. Ones the camera
                                // does not report get no slider, and property.name becomes the
                                // label.
                                CameraProperty property = properties.get(parameter.getId());
                                if (property != null) {
                                    addSlider(parameter, property.name, property.min, property.max, property.value);
                                }
                            }
                            CameraParameter autoParameter = CameraParameter.AutoExposure;
                            CameraProperty auto = properties.get(autoParameter.getId());
                            // HUB_AutoExposure is only looked up when AutoExposure is missing, so
                            // the plain one wins if both exist, and the checkbox sends to
                            // whichever was found.
                            if (auto == null) {
                                autoParameter = CameraParameter.HUB_AutoExposure;
                                auto = properties.get(autoParameter.getId());
                            }
                            if (auto != null) {
                                // Only a value of exactly 1 counts as auto; anything else starts
                                // in manual with the exposure slider enabled.
                                addAutoExposure(autoParameter, auto.value == 1.0f);
                            }
                            // This must follow the slider loop; otherwise snapshot would see an
                            // empty mBars and the default would hold no values.
                            mRepository.addDefault(snapshot());
                        }
                    });
                }
            });
        } else {
            CameraSettings current = mRepository.getCurrent();
            // Eight is the count of plain parameters at the head of SLIDERS, Brightness through
            // Exposure.
            for (int i = 0; i < 8; i++) {
                // Gain has no field in read, so it returns null and Gain starts at 50 even when a
                // preset is current. Every slider starts at 50 when there is no current preset.
                Integer value = current != null ? read(current, SLIDERS[i]) : null;
                addSlider(SLIDERS[i], SLIDERS[i].name(), 0, 100, value != null ? value : 50);
            }
            // Non-Wi-Fi cameras always start with the box unchecked and the exposure slider
            // enabled.
            addAutoExposure(CameraParameter.AutoExposure, false);
            mRepository.addDefault(snapshot());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null if the dialog stops before it was ever shown.
        if (mRepository != null) {
            mRepository.close();
        }
    }

    @Override
    public void a(IndicatorSeekBar seekBar) {

    }

    @Override
    public void b(IndicatorSeekBar seekBar) {
        // Sends the integer progress with the CameraParameter that addSlider stored in the tag, so
        // every slider needs that tag set.
        mCamera.setParam(seekBar.getProgress(), (CameraParameter) seekBar.getTag());
    }

    @Override
    public void a(e seekParams) {

    }

    private void addSlider(CameraParameter parameter, String label, float min, float max, float value) {
        addText(mRows, label);
        IndicatorSeekBar bar = new IndicatorSeekBar(mContext);
        bar.setTag(parameter);
        bar.setMin(min);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekChangeListener(this);
        mRows.addView(bar);
        // Registering here is what lets snapshot, applyPreset and enableExposure see this slider.
        mBars.put(parameter, bar);
    }

    private void addAutoExposure(final CameraParameter parameter, boolean on) {
        CheckBox checkBox = new CheckBox(mContext);
        checkBox.setText(R.string.auto_exposure);
        checkBox.setTextColor(Color.WHITE);
        checkBox.setChecked(on);
        // This runs before the listener is attached, so the starting state only locks the slider
        // and sends nothing. It has to follow addSlider, because enableExposure only reaches
        // sliders already in mBars.
        enableExposure(!on);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Auto exposure locks the exposure slider. The camera gets 1 for auto, 0 for manual.
                enableExposure(!isChecked);
                mCamera.setParam(isChecked ? 1 : 0, parameter);
            }
        });
        mRows.addView(checkBox);
    }

    private void enableExposure(boolean enabled) {
        // Both exposure parameters are tried because either may be the one shown; missing ones are
        // skipped.
        for (CameraParameter parameter : new CameraParameter[]{CameraParameter.Exposure, CameraParameter.HUB_Exposure}) {
            if (mBars.containsKey(parameter)) {
                mBars.get(parameter).setEnabled(enabled);
            }
        }
    }

    private TextView addText(LinearLayout parent, String text) {
        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.WHITE);
        // A null text gives an empty TextView, which is how mPresetTv starts until showPresetName
        // fills it.
        textView.setText(text);
        parent.addView(textView);
        return textView;
    }

    private void showPresetName() {
        mPresetTv.setText(mContext.getString(R.string.presets) + ": " + CameraPropertiesSettings.getCameraPropertiesName());
    }

    private void showPresets() {
        // Only presets of this dialog's camera type are offered.
        List<String> names = mRepository.getNamesByType(mType);
        SelectListDialog dialog = new SelectListDialog(mContext, names);
        dialog.setTitle(mContext.getString(R.string.presets));
        dialog.setSelectedItem(CameraPropertiesSettings.getCameraPropertiesName());
        dialog.setCallback(new SelectListDialog.Callback() {
            @Override
            public void onItemSelected(int position, String item) {
                applyPreset(item);
            }

            @Override
            public boolean onItemDelete(int position, String item) {
                boolean deleted = mRepository.deleteByName(item);
                // The stored name is cleared only when the deleted preset was the active one, so
                // the label never names a preset that is gone.
                if (deleted && TextUtils.equals(item, CameraPropertiesSettings.getCameraPropertiesName())) {
                    CameraPropertiesSettings.clear();
                    showPresetName();
                }
                return deleted;
            }
        });
        dialog.show();
    }

    /**
     * Moves every slider the preset has a value for and sends that value to the camera.
     */
    private void applyPreset(String name) {
        // An unknown name does nothing, leaving the sliders, the camera and the stored name as
        // they were.
        CameraSettings settings = mRepository.findByName(name);
        if (settings == null) {
            return;
        }
        for (Map.Entry<CameraParameter, IndicatorSeekBar> entry : mBars.entrySet()) {
            Integer value = read(settings, entry.getKey());
            // Sliders without a preset field (Gain, HUB_Gain) keep their position. The auto
            // exposure box is not in mBars and is left alone.
            if (value != null) {
                entry.getValue().setProgress(value);
                mCamera.setParam(value, entry.getKey());
            }
        }
        CameraPropertiesSettings.setCameraPropertiesName(name);
        showPresetName();
    }

    private void savePreset(String name) {
        // The caller trimmed the name, so a blank entry is ignored without a message.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // On success the new preset becomes the active one and the field is cleared. When insert
        // refuses, a preset_exists toast appears and the typed name stays for editing.
        if (mRepository.insert(name, snapshot())) {
            CameraPropertiesSettings.setCameraPropertiesName(name);
            showPresetName();
            mNameEdt.setText(null);
        } else {
            ToastUtils.show(mContext, R.string.preset_exists);
        }
    }

    private CameraSettings snapshot() {
        CameraSettings settings = new CameraSettings();
        settings.setType(mType);
        for (Map.Entry<CameraParameter, IndicatorSeekBar> entry : mBars.entrySet()) {
            // A plain parameter and its HUB_ twin share one field, so if both are shown, the HUB_
            // value, visited later, is the one kept.
            write(settings, entry.getKey(), entry.getValue().getProgress());
        }
        return settings;
    }

    /**
     * The preset's value for a slider, or null for a property presets do not keep.
     */
    private static Integer read(CameraSettings settings, CameraParameter parameter) {
        // Gain, HUB_Gain and the auto exposure parameters fall to default.
        switch (parameter) {
            case Brightness: case HUB_Brightness: return settings.getBrightness();
            case Contrast: case HUB_Contrast: return settings.getContrast();
            case Saturation: case HUB_Saturation: return settings.getSaturation();
            case Sharpness: case HUB_Sharpness: return settings.getSharpness();
            case Hue: case HUB_Hue: return settings.getHue();
            case Gamma: case HUB_Gamma: return settings.getGamma();
            case Exposure: case HUB_Exposure: return settings.getExposure();
            default: return null;
        }
    }

    private static void write(CameraSettings settings, CameraParameter parameter, int value) {
        switch (parameter) {
            case Brightness: case HUB_Brightness: settings.setBrightness(value); break;
            case Contrast: case HUB_Contrast: settings.setContrast(value); break;
            case Saturation: case HUB_Saturation: settings.setSaturation(value); break;
            case Sharpness: case HUB_Sharpness: settings.setSharpness(value); break;
            case Hue: case HUB_Hue: settings.setHue(value); break;
            case Gamma: case HUB_Gamma: settings.setGamma(value); break;
            case Exposure: case HUB_Exposure: settings.setExposure(value); break;
            default: break;
        }
    }
}
