package com.gallarix;

import static com.gallarix.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.gallarix.base.UpdateManager;
import com.gallarix.ui.PersonalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 13: check for update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void backend() throws Exception {
		AppTestSupport.startBackend();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.checkupdate).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(personal.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
		assertEquals(personal.getString(R.string.soft_update_info), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(personal.getString(R.string.soft_updating),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		waitFor(() -> shadowOf(personal).peekNextStartedActivity() != null);
		Intent install = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(personal.getCacheDir(), "gallarix-1.1.apk"), apk);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/gallarix-1.1.apk")), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void installedVersionAsNewAsTheServersIsTold() throws Exception {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		new UpdateManager(personal, 2).checkUpdate();
		waitFor(() -> personal.getString(R.string.soft_update_no).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
