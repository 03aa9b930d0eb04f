/*
 * Drives VoiceChannelPlugin's method channel end to end under Robolectric through the Dart helper,
 * which sends calls and records both the replies and the events sent back. setToken comes before
 * initEngine, and initEngine's outcome arrives later as onActionResult events, one per action. A
 * voice is set before startVC. Recording, saving, merging and playback each first check for a
 * current recording or file. Each test gets a fresh helper in setUp and releases it in tearDown.
 */
package com.zenvevel.xiuxiu;

import static android.Manifest.permission.RECORD_AUDIO;
import static com.zenvevel.xiuxiu.Dart.VOICE;
import static com.zenvevel.xiuxiu.Dart.args;
import static com.zenvevel.xiuxiu.VoiceChannelConstants.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torrino.dubbing.sdk.VCEngineStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VoiceChannelPluginTest {
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        dart = new Dart();
    }

    @After
    public void tearDown() {
        dart.release();
    }

    @Test
    public void setTokenStoresATokenAndRefusesAnEmptyOne() {
        // An empty token is refused with INVALID_TOKEN, while a non-empty one is stored and
        // acknowledged.
        assertEquals("INVALID_TOKEN", dart.voice("setToken", args("token", "")).error);
        assertEquals(MSG_TOKEN_SET, dart.voice("setToken", args("token", "demo-token")).ok().get("message"));
    }

    @Test
    public void initEngineDownloadsPreparesInitializesAndSendsTheVoices() {
        dart.voice("setToken", args("token", "demo-token")).ok();
        // initEngine answers at once with the creation message, and download, preparation and
        // initialization report later as events.
        assertEquals(MSG_ENGINE_CREATE_SUCCESS, dart.voice("initEngine", null).ok().get("message"));
        Map<String, Object> init = dart.action("INITIALIZE");
        assertEquals("SUCCESS", init.get("code"));
        assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(init.get("isEnginePrepared"),
                init.get("isEngineInitialized"), init.get("isEngineStarted"), init.get("isVoiceSet")));
        // Action results are keyed by their action name and other events by their method name.
        // distinct keeps only the first occurrence, so the many onDownload progress events
        // collapse into one entry and the list shows the order in which each step first appeared.
        List<Object> order = dart.events.stream()
                .map(e -> e.method.equals("onActionResult") ? e.argument("action") : e.method)
                .distinct().collect(Collectors.toList());
        assertEquals(Arrays.asList("onDownload", "PREPARE", "onVoiceListReceived", "INITIALIZE"), order);
        assertEquals(100, dart.lastPercent("onDownload"));
        assertEquals(3, ((List<?>) dart.event("onVoiceListReceived").get("voices")).size());
        // Once the engine is initialized, a second initEngine answers with the init-success
        // message rather than the creation one.
        assertEquals(MSG_ENGINE_INIT_SUCCESS, dart.voice("initEngine", null).ok().get("message"));
    }

    @Test
    public void initEngineWithAnUnknownTokenReportsTheLoginRefusal() {
        dart.voice("setToken", args("token", "nobody")).ok();
        // initEngine still answers success for an unknown token. The refusal shows up only in the
        // LOGIN action result, which leaves the engine unprepared, so setVoice is refused
        // afterwards.
        dart.voice("initEngine", null).ok();
        Map<String, Object> login = dart.action("LOGIN");
        assertEquals("AUTH_ERROR", login.get("code"));
        assertEquals(false, login.get("isEnginePrepared"));
        assertEquals("ENGINE_NOT_PREPARED", dart.voice("setVoice", args("voiceId", 1)).error);
    }

    @Test
    public void getVoiceListAnswersTheVoicesOnceTheEngineIsInitialized() {
        // Before any token the error is ENGINE_NOT_INITIALIZED. After initEngine, but before its
        // INITIALIZE result has been taken, it is ENGINE_NOT_PREPARED.
        assertEquals("ENGINE_NOT_INITIALIZED", dart.voice("getVoiceList", null).error);
        dart.voice("setToken", args("token", "demo-token")).ok();
        dart.voice("initEngine", null).ok();
        assertEquals("ENGINE_NOT_PREPARED", dart.voice("getVoiceList", null).error);
        dart.action("INITIALIZE");
        List<?> voices = (List<?>) dart.voice("getVoiceList", null).ok().get("voices");
        assertEquals(3, voices.size());
        // Each voice is a map of id, name and cover, and the second entry has id 2.
        assertEquals(args("id", 2, "name", "Bright", "cover", "bright.png"), voices.get(1));
    }

    @Test
    public void setVoiceSetsAKnownVoice() {
        dart.initialized();
        assertEquals("VOICE_NOT_FOUND", dart.voice("setVoice", args("voiceId", 9)).error);
        assertEquals(MSG_VOICE_SET, dart.voice("setVoice", args("voiceId", 3)).ok().get("message"));
        Map<String, Object> set = dart.action("SET_VOICE");
        assertEquals("SUCCESS", set.get("code"));
        assertEquals(true, set.get("isVoiceSet"));
        // The engine's current voice confirms that the SET_VOICE result was applied, not only
        // reported.
        assertEquals(3, dart.plugin.getVCEngine().getCurrentVoice().getId());
    }

    @Test
    public void startVcAndStopVcStartAndStopTheEngineOnceAVoiceIsSet() {
        dart.initialized();
        // startVC is refused until a voice has been set.
        assertEquals("VOICE_NOT_SET", dart.voice("startVC", null).error);
        dart.voice("setVoice", args("voiceId", 1)).ok();
        dart.action("SET_VOICE");
        assertEquals(MSG_VC_STARTED, dart.voice("startVC", null).ok().get("message"));
        // The START and STOP action results carry isEngineStarted, and the engine's own status is
        // checked against each one.
        assertEquals(true, dart.action("START").get("isEngineStarted"));
        assertEquals(VCEngineStatus.STARTED, dart.plugin.getVCEngine().getEngineStatus());
        assertEquals(MSG_VC_STOPPED, dart.voice("stopVC", null).ok().get("message"));
        assertEquals(false, dart.action("STOP").get("isEngineStarted"));
        assertEquals(VCEngineStatus.STOPPED, dart.plugin.getVCEngine().getEngineStatus());
    }

    @Test
    public void microphonePermissionIsCheckedAndRequested() {
        assertEquals(false, dart.voice("checkMicrophonePermission", null).value);
        // send leaves the reply open, so the request stays pending until the activity's permission
        // result arrives.
        Dart.Reply asked = dart.send(VOICE, "requestMicrophonePermission", null);
        assertFalse(asked.done);
        ShadowActivity.PermissionsRequest request = shadowOf(dart.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        // Granting RECORD_AUDIO in the shadow application and then feeding the result back through
        // the activity completes the pending reply with true.
        dart.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(true, asked.value);
        assertEquals(true, dart.voice("checkMicrophonePermission", null).value);
        assertEquals(true, dart.voice("requestMicrophonePermission", null).value);
    }

    @Test
    public void realTimeRecordingWritesAndPlaysTheConvertedMicrophone() throws Exception {
        // Real-time recording needs a started engine, so it is refused here before any engine
        // exists.
        assertEquals("ENGINE_NOT_STARTED", dart.voice("startRealTimeRecording", null).error);
        byte[] recorded = Files.readAllBytes(dart.record().toPath());
        // Every sample in the recorded file equals the negated Dart.SAMPLE. The played bytes match
        // the recorded ones byte for byte, so playback carries the same converted audio that was
        // written.
        Dart.assertAll((short) -Dart.SAMPLE, recorded);
        assertArrayEquals(recorded, dart.played.toByteArray());
    }

    @Test
    public void saveCurrentRecordingSavesItAsMp3() throws Exception {
        // With no recording yet the error is NO_RECORDING. Once the recorded PCM file is deleted
        // it becomes NO_RECORD_FILE, so the error tells a missing file apart from no recording at
        // all.
        assertEquals("NO_RECORDING", dart.voice("saveCurrentRecording", null).error);
        File pcm = dart.record();
        File mp3 = new File((String) dart.voice("saveCurrentRecording", null).ok().get("path"));
        assertEquals(new File(dart.activity.getFilesDir(), "recordings"), mp3.getParentFile());
        Dart.assertMp3(Files.readAllBytes(mp3.toPath()));
        assertEquals(100, dart.lastPercent("onConvertProgress"));
        assertEquals(100, dart.lastPercent("onSaveProgress"));
        assertTrue(pcm.delete());
        assertEquals("NO_RECORD_FILE", dart.voice("saveCurrentRecording", null).error);
    }

    @Test
    public void deleteCurrentRecordingDeletesIt() {
        File pcm = dart.record();
        assertEquals(MSG_RECORDING_DELETED, dart.voice("deleteCurrentRecording", null).ok().get("message"));
        assertFalse(pcm.exists());
        // Deleting clears the current recording, so a second delete has nothing to act on.
        assertEquals("NO_RECORDING", dart.voice("deleteCurrentRecording", null).error);
    }

    @Test
    public void segmentsAreMergedSavedAndCleanedUp() throws Exception {
        File dir = new File(dart.activity.getFilesDir(), "recording_segments");
        // Before any segment exists, cleanup answers with a message instead of an error.
        assertEquals("No segment files to clean", dart.voice("cleanupRecordingSegments", null).ok().get("message"));
        // Two segments of 640 KiB: the encoder reads 1 MiB (80 %) then the rest.
        File a = Dart.pcm(new File(dir, "a.pcm"), new byte[0], 327680);
        File b = Dart.pcm(new File(dir, "b.pcm"), new byte[0], 327680);
        // Each segment is 327680 16-bit samples, or 655360 bytes. The merged 1310720 bytes give
        // 1048576 * 100 / 1310720 = 80 after the first read.
        String mp3 = (String) dart.voice("saveRecordingSegments", args("segments", Arrays.asList(a.getPath(), b.getPath())))
                .ok().get("path");
        Dart.assertMp3(Files.readAllBytes(new File(mp3).toPath()));
        // Merging reports one step per segment: 50 after the first of two and 100 after the
        // second.
        assertEquals(Arrays.asList(50, 100), dart.percents("onMergeProgress"));
        assertEquals(Arrays.asList(80, 100, 100), dart.percents("onConvertProgress"));
        List<Object> saved = dart.percents("onSaveProgress");
        assertTrue(saved.size() > 1);
        // Sorting and removing duplicates leaves the list unchanged only if the save percentages
        // strictly increase.
        assertEquals(saved.stream().sorted().distinct().collect(Collectors.toList()), saved);
        assertEquals(100, dart.lastPercent("onSaveProgress"));

        // Cleanup after a save answers an empty map, removes both segment files and leaves one
        // entry in the folder. The next cleanup reports that entry as the current recording.
        assertTrue(dart.voice("cleanupRecordingSegments", null).ok().isEmpty());
        assertFalse(a.exists() || b.exists());
        assertEquals(1, dir.list().length);
        assertEquals("Only the current recording is left", dart.voice("cleanupRecordingSegments", null).ok().get("message"));
    }

    @Test
    public void saveRecordingSegmentsRefusesNoMismatchedAndMissingSegments() {
        // An empty list gives NO_RECORDING and entries that are not path strings give ERROR. Paths
        // to missing files give NO_RECORD_FILE, with ": 2" appended to the message for the two
        // missing paths.
        assertEquals("NO_RECORDING", dart.voice("saveRecordingSegments", args("segments", Arrays.asList())).error);
        assertEquals("ERROR", dart.voice("saveRecordingSegments", args("segments", Arrays.asList(1, 2))).error);
        Dart.Reply missing = dart.voice("saveRecordingSegments", args("segments", Arrays.asList("/no/a.pcm", "/no/b.pcm")));
        assertEquals("NO_RECORD_FILE", missing.error);
        assertEquals(ERROR_MSG_FILE_NOT_EXIST + ": 2", missing.message);
    }

    @Test
    public void playRecordingPlaysTheFileThenReportsCompletion() throws Exception {
        assertEquals("NO_RECORD_FILE", dart.voice("playRecording", args("path", "/no/such.pcm")).error);
        File pcm = Dart.pcm(new File(dart.activity.getCacheDir(), "r.pcm"), new byte[0], 4000);
        dart.voice("playRecording", args("path", pcm.getPath())).ok();
        // The onPlaybackCompleted event is taken first, so playback has finished before the played
        // bytes are compared with the file.
        dart.event("onPlaybackCompleted");
        assertArrayEquals(Files.readAllBytes(pcm.toPath()), dart.played.toByteArray());
    }

    @Test
    public void wechatCustomerServiceOpensTheUrlOrReportsFailure() {
        String url = "https://work.weixin.qq.com/kfid/kfc0123456789";
        // The link is opened as an ACTION_VIEW intent on the application, carrying the URL as its
        // data.
        dart.voice("wechatCustomerServiceChat", args("wechatCustomerServiceUrl", url)).ok();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        // No app handles the link (WeChat missing).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that nothing resolves throws, and the
        // plugin turns that into the ERROR_WECHAT_CUSTOMER_SERVICE error.
        assertEquals("ERROR_WECHAT_CUSTOMER_SERVICE",
                dart.voice("wechatCustomerServiceChat", args("wechatCustomerServiceUrl", url)).error);
    }
}
