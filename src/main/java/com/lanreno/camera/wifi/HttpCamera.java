/*
 * Talks to a network camera over HTTP: settings are posted as JSON to camera/params, snapshots are
 * fetched from camera/capture, and the live stream address is built from device information parsed
 * out of a JSON body. parseHubInfo should be called before getStreamUrl, since the stream path
 * comes from that parsed data. Settable properties come from getProperties(), keyed by each
 * parameter's id.
 */
package com.lanreno.camera.wifi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.common.util.HttpUtils;
import com.lanreno.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCamera extends WifiCamera {
    private HubInfo mHubInfo = null;

    public HttpCamera(String ip,int port){
        super(ip, port);
    }

    @Override
    public void setControlValue(final float value, CameraParameter parameter) {
        String path = String.format("http://%s:%d/%s",mIp,mPort,getParamsPath());
        // Only parameters already listed as properties can be set; any other is logged and
        // dropped.
        CameraProperty property = getProperties().get(parameter.getId());
        if (property == null) {
            LogUtils.log(this,null,"No support this property.");
            return;
        }

        // The cached property is updated before the request is sent, so it holds the new value
        // even if the post fails.
        property.value = value;

        JSONObject json = new JSONObject();
        try {
            json.put("name", property.name);
            json.put("id", property.id);
            json.put("type", property.type);
            // Numeric fields are sent as strings, while id, type and the millisecond stamp keep
            // their own types.
            json.put("min", String.valueOf(property.min));
            json.put("max", String.valueOf(property.max));
            json.put("default", String.valueOf(property.defaultVal));
            json.put("value", String.valueOf(property.value));
            json.put("step", String.valueOf(property.step));
            json.put("stamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks are empty, so the outcome of the post is not reported to the caller.
        HttpUtils.post(path, json.toString(), new HttpUtils.Callback(){
            @Override
            public void onSuccess(byte[] result) {

            }

            @Override
            public void onError() {

            }
        });
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected String getStreamUrl() {
        // Without parsed hub data the path ends in camera/ with nothing after it.
        String streamUrl = mHubInfo != null ? mHubInfo.streamUrl : "";
        return String.format("http://%s:%d/camera/%s",mIp,mPort,streamUrl);
    }

    @Override
    public void captureImage(final Camera2.SnapshotCallback callback){
        String path = String.format("http://%s:%d/camera/capture",mIp, mPort);
        HttpUtils.get(path, new HttpUtils.Callback(){
            @Override
            public void onSuccess(byte[] result) {
                // BitmapFactory returns null for bytes it cannot decode, so the callback may get
                // null on success as well as on error.
                Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
                if(callback != null){
                    callback.onCapture(bmp);
                }
            }

            @Override
            public void onError() {
                if(callback != null){
                    callback.onCapture(null);
                }
            }
        });
    }

    @Override
    public void setPropertiesListener(PropertiesListener listener) {
        super.setPropertiesListener(listener);
    }

    public void parseHubInfo(JSONObject body)throws JSONException {
        // The new HubInfo is assigned only after parsing completes; if a required key is missing,
        // the exception propagates and the previous info is kept.
        mHubInfo = new HubInfo(body);
    }

    @Override
    protected String getParamsPath() {
        return "camera/params";
    }

    @Override
    protected String getParamsKey() {
        return "parameters";
    }

    private class HubInfo{
        class Calibration{
            public int width = 0;
            public int height = 0;
            public float value = 0;
            public int objective = 0;
        }

        public String serialNo = null;
        public String model = null;
        public String name = null;
        public String firmware = null;
        public String pictures = null;
        public String streamType = null;
        public String streamUrl = null;
        public int videoWidth = 0;
        public int videoHeight = 0;
        public Calibration calibration = null;

        public HubInfo(JSONObject json) throws JSONException {
            parse(json);
        }

        public void parse(JSONObject json) throws JSONException {
            // A null body leaves every field at its default.
            if(json == null)
                return;

            serialNo = json.getString("serialno");
            try{
                // Accepts the model as either a number or a string, storing it as text in both
                // cases.
                int m = json.getInt("model");
                model = m + "";
            }catch(JSONException e){
                model = json.getString("model");
            }
            name = json.getString("name");
            firmware = json.getString("firmware");
            pictures = json.getString("pictures");
            streamType = json.getString("streamtype");
            streamUrl = json.getString("streamurl");
            videoWidth = json.getInt("videowidth");
            videoHeight = json.getInt("videoheight");
            // Every key read before this is required; a missing one throws out of parse.
            JSONObject calibJson = json.getJSONObject("calibration");
            if(calibration == null){
                calibration = new Calibration();
            }
            if(calibJson != null){
                // Calibration fields are read in order and errors are only printed, so a bad key
                // keeps the fields read before it and leaves the rest as they were.
                try{
                    calibration.width = calibJson.getInt("width");
                    calibration.height = calibJson.getInt("height");
                    calibration.value = (float)calibJson.getDouble("value");
                    calibration.objective = calibJson.getInt("objective");
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

}
