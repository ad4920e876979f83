/*
 * Checks that the Robolectric application is AppContext and that its start has already done its
 * setup before any test code runs. That setup registers an implementation of every API in the
 * ComponentManager singleton, creates the storage folders, and copies the web assets. Robolectric
 * creates the manifest's application for each test, so the test itself triggers none of this.
 */
package com.lanreno.panthera;

import android.app.Application;

import com.lanreno.calibration.CalibrationApiImpl;
import com.lanreno.component.ComponentManager;
import com.lanreno.device.CameraDeviceApiImpl;
import com.lanreno.digilab.DigiLabApiImpl;
import com.lanreno.file.FileTransferApiImpl;
import com.lanreno.media.util.MediaPrefs;
import com.lanreno.panthera.util.StorageDirs;
import com.lanreno.report.MedicalReportApiImpl;
import com.lanreno.scan.AutoFinderApiImpl;
import com.lanreno.scan.QRCodeScanApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void theStartRegistersEveryApiMakesTheFoldersAndCopiesTheWebAssets() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppContext);

        ComponentManager manager = ComponentManager.getInstance();
        assertTrue(manager.getCameraDeviceApi() instanceof CameraDeviceApiImpl);
        assertTrue(manager.getCalibrateApi() instanceof CalibrationApiImpl);
        assertTrue(manager.getDigiLabApi() instanceof DigiLabApiImpl);
        assertTrue(manager.getFileTransferApi() instanceof FileTransferApiImpl);
        assertTrue(manager.getMedicalReportApi() instanceof MedicalReportApiImpl);
        assertTrue(manager.getQrCodeScanApi() instanceof QRCodeScanApiImpl);
        assertTrue(manager.getAutoFinderApi() instanceof AutoFinderApiImpl);

        assertTrue(StorageDirs.allDirsExist(app));
        assertTrue(new File(StorageDirs.getWebDir(app), "index.html").isFile());
        // needsCopy returning false shows the copy was recorded as done, not merely that the files
        // exist.
        assertFalse(MediaPrefs.needsCopy(app, "web"));
    }
}
