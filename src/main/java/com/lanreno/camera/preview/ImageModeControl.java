/*
 * Declares the mirror switches and the three preview-size choices that an implementing camera
 * device offers.
 */
package com.lanreno.camera.preview;

public interface ImageModeControl {
    /*
     * 开启图像镜像
     */
    void enableMirror();

    /*
     * 关闭图像镜像
     */
    void disableMirror();

    /*
     * 设置预览分辩率为中等
     */
    void selectPreviewMedium();

    /*
     * 设置预览分辩率为小级
     */
    void selectPreviewSmall();

    /*
     * 设置预览分辩率为大级
     */
    void selectPreviewLarge();
}
