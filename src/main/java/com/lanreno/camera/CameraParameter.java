/*
 * Gives each adjustable camera setting a fixed string id, read back through getId. The constants
 * form a plain group and a HUB_-prefixed group; the two groups hold separate ids, often for the
 * same kind of setting such as brightness or gain.
 */
package com.lanreno.camera;

public enum CameraParameter {

    WBCommand("9963802"),        //白平衡
    Brightness("9963776"),       //亮度
    Contrast("9963777"),         //对比度
    Saturation("9963778"),       //饱和度
    Sharpness("9963803"),         //清晰度
    Hue("9963779"),              //色调
    Gamma("9963792"),              //Gamma
    Resolution("1"),  //分辨率
    AutoWB("9963788"),           //自动白平衡
    Gain("9963795"),             //增益
    AutoExposure("10094849"),     //自动曝光
    Exposure("10094850"),         //曝光
    WB_Red("9963807"),
    WB_Green("9963808"),
    WB_Blue("9963809"),
    EncodeType("10029312"),
    Flip("9963821"),
    Mirror("9963822"),

    /**
     * Hub-side parameters start here; their ids differ from those of the matching plain constants
     * above, as HUB_Brightness does from Brightness.
     */
    HUB_AutoWB("4114"),        //自动白平衡
    HUB_WB("4107"),        //白平衡
    HUB_Brightness("4101"),       //亮度
    HUB_Contrast("4111"),         //对比度
    HUB_Saturation("4112"),       //饱和度
    HUB_Sharpness("4113"),         //清晰度
    HUB_Hue("4110"),              //色调
    HUB_Gamma("4104"),              //Gamma
    HUB_Gamma_Offset("4105"),
    HUB_Color_Correction("4106"),
    HUB_Gain("4100"),             //增益
    HUB_AutoExposure("4098"),     //自动曝光
    HUB_Exposure("4099"),         //曝光
    HUB_LIGHT_SOURCE("4117"),
    HUB_RED_GAIN("4119"),
    HUB_GREEN_GAIN("4120"),
    HUB_BLUE_GAIN("4121"),
    HUB_WB_CALC("4128"),
    HUB_3DNR("4129"),
    HUB_MIRROR("4115"),
    HUB_FLIP("4116"),
    HUB_DEVICE_TYPE("4608"),
    ;

    /**
     * Set once by the constructor and only read afterwards.
     */
    private String id = null;

    CameraParameter(String s) {
        this.id = s;
    }

    public String getId() {
        return id;
    }

}
