/*
 * Drives UGShareManager.share under Robolectric and checks both the send intent it starts and the
 * codes it reports to the caller's callback. Each test installs package stubs, grants or withholds
 * media read permissions and writes small files. It then either answers the started activity or
 * asserts that nothing started. The callback codes are gathered in a list, so an empty list means
 * the SDK is still waiting, either for a permission answer or for the receiving app's result.
 */
package com.ug.sdk.service.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ug.sdk.SdkTestBase;
import com.ug.sdk.data.UGShareObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends SdkTestBase {

    /**
     * Permission names the share flow asks for: IMAGES for share type 2 and VIDEO for share type
     * 4, as the permission test shows.
     */
    private static final String IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String VIDEO = "android.permission.READ_MEDIA_VIDEO";
    /**
     * Receiving app packages indexed by platform minus one, so platform 3 expects APPS[2];
     * expected intent packages are read from here.
     */
    private static final String[] APPS = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
            "jp.naver.line.android", "com.whatsapp", "com.snapchat.android", "com.zhiliaoapp.musically"};

    @Before
    public void dropFileProviderCache() throws Exception {
        // FileProvider keeps the roots it read in a static cache; a new process starts without it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Registers a bare PackageInfo per name with the shadow package manager, which is enough for
     * the SDK to treat the app as installed.
     */
    private void install(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    private File file(String name) throws Exception {
        return file(activity.getFilesDir(), name);
    }

    private File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    private UGShareObject object(String image, String video) {
        UGShareObject o = new UGShareObject();
        o.imageUri = image;
        o.videoUrl = video;
        return o;
    }

    /**
     * Returns the live list the callback appends to, because codes can arrive later, when a
     * permission answer or app result is delivered.
     */
    private List<Integer> share(int platform, int type, UGShareObject o) {
        List<Integer> codes = new ArrayList<>();
        UGShareManager.getInstance().share(activity, platform, type, o, (code, msg) -> codes.add(code));
        return codes;
    }

    /** Shares to the app, checks the intent, answers as the app would and returns what reached the caller. */
    private List<Integer> shareAndAnswer(int platform, int type, UGShareObject o, String pkg, String mime,
                                         String file, int appResult) {
        List<Integer> codes = share(platform, type, o);
        // Consumes the next started-for-result intent, so each share's intent is checked once and
        // a later null means nothing more was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("platform " + platform, started);
        assertEquals(pkg, started.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals(mime, started.intent.getType());
        // Files under getFilesDir map to the files root of the com.ug.sdk.core.fileprovider
        // authority, so share.png is expected under files/share.png.
        assertEquals(Uri.parse("content://com.ug.sdk.core.fileprovider/files/" + file),
                started.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(activity).receiveResult(started.intent, appResult, null);
        return codes;
    }

    @Test
    public void sharesToEachAppAndReportsItsAnswer() throws Exception {
        install(APPS);
        shadowOf(activity.getApplication()).grantPermissions(IMAGES, VIDEO);
        UGShareObject image = object(file("share.png").getPath(), null);
        // Odd platforms answer RESULT_OK and even ones RESULT_CANCELED; platform 2, for example,
        // cancels. Each still yields [0], so the caller gets 0 whatever the app answers.
        for (int p = 1; p <= 7; p++) {
            int answer = p % 2 == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
            assertEquals("platform " + p, Arrays.asList(0),
                    shareAndAnswer(p, 2, image, APPS[p - 1], "image/*", "share.png", answer));
        }
        // Share type 4 sends a video with mime video/mp4, checked once with an OK answer and once
        // with a cancelled one.
        String video = file("clip.mp4").getPath();
        assertEquals(Arrays.asList(0), shareAndAnswer(7, 4, object(null, video), APPS[6], "video/mp4",
                "clip.mp4", Activity.RESULT_OK));
        assertEquals(Arrays.asList(0), shareAndAnswer(5, 4, object(null, video), APPS[4], "video/mp4",
                "clip.mp4", Activity.RESULT_CANCELED));
    }

    /** Answers the system's permission screen as the user would; the host forwards the result to the SDK. */
    private void answerPermission(String permission, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(permission), Arrays.asList(asked.requestedPermissions));
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.intent.getAction());
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void asksForReadPermissionAndFollowsTheAnswer() throws Exception {
        // No permission is granted here, so each share pauses for the system permission screen.
        install(APPS);
        List<Integer> codes = share(3, 2, object(file("share.png").getPath(), null));
        answerPermission(IMAGES, PackageManager.PERMISSION_GRANTED);
        assertEquals(APPS[2], shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
        // Granting lets the intent start, but no code is reported until the app itself answers.
        assertEquals(Arrays.asList(), codes);

        codes = share(7, 4, object(null, file("clip.mp4").getPath()));
        // A denial reports -4 at once and starts nothing, the same code a file outside the shared
        // folders gets.
        answerPermission(VIDEO, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList(-4), codes);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void missingFileOrAppIsReported() throws Exception {
        // Only the first app is installed and image reading granted, so the file or the app is the
        // only thing that can fail.
        shadowOf(activity.getApplication()).grantPermissions(IMAGES);
        install(APPS[0]);
        // A path to a file that was never written is reported as -5 before any app starts.
        assertEquals(Arrays.asList(-5), share(1, 2, object(new File(activity.getFilesDir(), "no.png").getPath(), null)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        UGShareObject image = object(file("share.png").getPath(), null);
        // The file exists now, but platforms 2 to 7 have no installed app, so each reports -3.
        for (int p = 2; p <= 7; p++) {
            assertEquals("platform " + p, Arrays.asList(-3), share(p, 2, image));
            assertNull("platform " + p, shadowOf(activity).getNextStartedActivityForResult());
        }
    }

    @Test
    public void fileOutsideTheSharedFoldersIsReportedAndNothingStarts() throws Exception {
        install(APPS);
        shadowOf(activity.getApplication()).grantPermissions(IMAGES, VIDEO);
        // getDir makes a folder beside files rather than inside it, so FileProvider has no root
        // for shot.png, and every platform reports -4 even with apps and permissions present.
        UGShareObject shot = object(file(activity.getDir("shots", Activity.MODE_PRIVATE), "shot.png").getPath(), null);
        for (int p = 1; p <= 7; p++) {
            assertEquals("platform " + p, Arrays.asList(-4), share(p, 2, shot));
            assertNull("platform " + p, shadowOf(activity).getNextStartedActivityForResult());
        }
    }
}
