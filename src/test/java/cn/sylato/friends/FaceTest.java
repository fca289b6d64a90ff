/*
 * Drives the face screens against the server: setup gives ME a camera (zone 4) with the phone's
 * camera permission and an album provider, and each test opens activities by intent, clicks views,
 * feeds picture results back, and polls with waitFor until the server's face names or the views
 * settle. Adding a face always runs in the same order: pick opens the picture dialog and returns
 * the intent it started, the test answers that intent, waitForUpload polls the activity's upload
 * flag, and only then are the name typed and the add button pressed.
 */
package cn.sylato.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.PhoneCamera;
import cn.sylato.activity.my.cloudservice.pay.PayServiceActivity;
import cn.sylato.activity.my.face.FaceAddActivity;
import cn.sylato.activity.my.face.FaceDeviceListActivity;
import cn.sylato.activity.my.face.FaceListActivity;
import cn.sylato.bean.FaceResult;
import cn.sylato.soliom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Cloud;

/**
 * The faces of a camera (FaceListActivity) and adding or renaming one (FaceAddActivity) against
 * the face server, whose address is the one server setting and which checks the query's sign.
 */
public class FaceTest extends FriendsTestBase {

    @Before
    public void cameraWithPermission() {
        camera(ME, UID, "Porch", 4);
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        // Registers PhoneCamera.Album under the "media" authority, so the album picks below
        // resolve their content URIs against it.
        Robolectric.setupContentProvider(PhoneCamera.Album.class, "media");
        // the file provider keeps the roots of the first storage it saw; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
    }

    /**
     * The list screen learns its camera only from the "uid" extra.
     */
    private FaceListActivity faces() {
        return open(new Intent(app, FaceListActivity.class).putExtra("uid", UID), FaceListActivity.class);
    }

    private FaceAddActivity addScreen(Intent intent) {
        return open(intent, FaceAddActivity.class);
    }

    /** Picks "take a photo" or "album" in the picture dialog; returns the intent it starts. */
    private Intent pick(FaceAddActivity a, int button) {
        // The add-picture button opens a dialog whose camera_rl and album_rl rows start the
        // capture or pick intent; that intent is read back with getNextStartedActivity.
        click(a, R.id.add_phone_btn);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private void waitForUpload(FaceAddActivity a) {
        // isUploadSuccess is read reflectively on every poll, so the wait ends as soon as the
        // activity sets it after the server takes the picture.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "isUploadSuccess"));
    }

    private ListView list(FaceListActivity f, int n) {
        ListView lv = f.findViewById(R.id.face_lv);
        // Waiting for the list container to be visible as well as for exactly n rows keeps callers
        // from reading the rows while the empty layout is still shown.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n
                && f.findViewById(R.id.face_list_rl).getVisibility() == View.VISIBLE);
        return lv;
    }

    @Test
    public void aFaceIsAddedRenamedAndDeleted() throws Exception {
        // A new camera has no faces, so the empty layout appears, and its own add button
        // (face_add_btn2) starts the add screen.
        FaceListActivity empty = faces();
        waitFor(() -> empty.findViewById(R.id.face_empty_ll).getVisibility() == View.VISIBLE);
        click(empty, R.id.face_add_btn2);
        FaceAddActivity a = addScreen(shadowOf(empty).getNextStartedActivity());

        Intent capture = pick(a, R.id.camera_rl);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // PhoneCamera.take acts as the camera app for this capture intent; the result intent
        // carries no data.
        PhoneCamera.take(capture);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        waitForUpload(a);
        type(a, R.id.face_name_et, "Alice");
        click(a, R.id.add_face_btn);
        waitFor(a::isFinishing);
        // singletonList checks that exactly one face, named Alice, is stored for ME's camera.
        assertEquals(Collections.singletonList("Alice"), server.faceNames(ME, UID));

        FaceListActivity f = faces();
        ListView lv = list(f, 1);
        View row = rows(lv).get(0);
        // the thumbnail is served at the one server address
        String thumb = ((FaceResult) lv.getAdapter().getItem(0)).getFaceThumburl();
        assertTrue(thumb.startsWith(server.baseUrl()));
        // The thumbnail URL must be fetchable and must answer as a JPEG, not just point at the
        // right host.
        assertEquals("image/jpeg", new URL(thumb).openConnection().getContentType());
        assertEquals("Alice", ((TextView) row.findViewById(R.id.face_name_tv)).getText().toString());
        row.findViewById(R.id.face_modify_btn).performClick();
        FaceAddActivity edit = addScreen(shadowOf(f).getNextStartedActivity());
        // The modify button opens the same add screen, prefilled with the current name.
        assertEquals("Alice", ((TextView) edit.findViewById(R.id.face_name_et)).getText().toString());
        type(edit, R.id.face_name_et, "Bob");
        click(edit, R.id.add_face_btn);
        waitFor(edit::isFinishing);
        // A rename replaces the name: there is still one face, now Bob.
        assertEquals(Collections.singletonList("Bob"), server.faceNames(ME, UID));

        FaceListActivity g = faces();
        // The list is opened again so it shows Bob, and deleting that single row must bring back
        // the empty layout and leave the server with no faces.
        rows(list(g, 1)).get(0).findViewById(R.id.face_del_btn).performClick();
        waitFor(() -> g.findViewById(R.id.face_empty_ll).getVisibility() == View.VISIBLE);
        assertTrue(server.faceNames(ME, UID).isEmpty());
    }

    @Test
    public void camerasWithTheServiceOpenTheirFacesTheOthersThePayment() {
        // The second camera gets no face service, while UID's service starts now (seconds since
        // the epoch), so the two rows differ only in that service.
        camera(ME, "SYLT0000000000000002", "Yard", 0);
        server.cloud().setService(UID, Cloud.FACE_ID, System.currentTimeMillis() / 1000, 30);
        FaceDeviceListActivity d = open(FaceDeviceListActivity.class);
        ListView lv = d.findViewById(R.id.face_device_lv);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        List<View> rows = rows(lv);
        assertEquals(text(R.string.face_service_open), ((TextView) rows.get(0).findViewById(R.id.face_service_tv)).getText().toString());
        assertEquals(text(R.string.face_service_closed), ((TextView) rows.get(1).findViewById(R.id.face_service_tv)).getText().toString());

        // Tapping a camera with the service opens its face list for that uid.
        lv.performItemClick(rows.get(0), 0, 0);
        Intent faces = shadowOf(d).getNextStartedActivity();
        assertEquals(FaceListActivity.class.getName(), faces.getComponent().getClassName());
        assertEquals(UID, faces.getStringExtra("uid"));
        // Tapping one without the service opens the payment screen instead, carrying both the uid
        // and the camera name.
        lv.performItemClick(rows.get(1), 1, 1);
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(PayServiceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("SYLT0000000000000002", pay.getStringExtra("uid"));
        assertEquals("Yard", pay.getStringExtra("name"));
    }

    @Test
    public void theNameAndPictureAreNeededAndTheAlbumServes() throws Exception {
        FaceAddActivity a = addScreen(new Intent(app, FaceAddActivity.class).putExtra("faceUid", UID));
        // The name is checked before the picture: with both missing the name toast comes first,
        // and with a name typed the picture toast follows.
        click(a, R.id.add_face_btn);
        assertEquals(text(R.string.face_name_empty), toast());
        type(a, R.id.face_name_et, "Carol");
        click(a, R.id.add_face_btn);
        assertEquals(text(R.string.face_phone_empty), toast());

        // Album.put registers a picture with a 90-degree orientation as the one the album returns.
        PhoneCamera.Album.put(new File(app.getFilesDir(), "album/carol.jpg"), 90);
        Intent album = pick(a, R.id.album_rl);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The picked URI comes from PhoneCamera.Album.picked, so the activity reads the registered
        // file through the media provider.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(PhoneCamera.Album.picked()));
        waitForUpload(a);
        click(a, R.id.add_face_btn);
        waitFor(a::isFinishing);
        assertEquals(Arrays.asList("Carol"), server.faceNames(ME, UID));
    }

    @Test
    public void aQuerySignedWithAnotherSecretIsRefused() throws Exception {
        // The face is added while the stored secret still matches the server's.
        FaceAddActivity a = withPhoto();
        type(a, R.id.face_name_et, "Dan");
        click(a, R.id.add_face_btn);
        waitFor(a::isFinishing);

        // The same "AI_SECERET" key that signIn writes is now set to a different secret, so the
        // list query's sign no longer matches.
        new cn.sylato.util.ActivityHelper(app).saveConfig("AI_SECERET", "0123456789abcdef");
        FaceListActivity f = faces();
        // The refused query leaves the list on its empty layout, while the server still holds Dan,
        // so the face is hidden rather than deleted.
        waitFor(() -> f.findViewById(R.id.face_empty_ll).getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("Dan"), server.faceNames(ME, UID));
    }

    /** A picture taken with the camera and uploaded. */
    private FaceAddActivity withPhoto() throws Exception {
        // The add screen is opened straight from an intent with "faceUid", not from the list.
        FaceAddActivity a = addScreen(new Intent(app, FaceAddActivity.class).putExtra("faceUid", UID));
        Intent capture = pick(a, R.id.camera_rl);
        PhoneCamera.take(capture);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        waitForUpload(a);
        return a;
    }

    @Test
    public void aRefusedPictureIsToldAndTheEarlierOneIsNotUsed() throws Exception {
        // A good picture is uploaded first, so the test can show that a later refused one replaces
        // it rather than leaving it usable.
        FaceAddActivity a = withPhoto();
        // then a picture from the album too small for a face, which the server refuses
        File small = new File(app.getFilesDir(), "album/small.jpg");
        small.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(small)) {
            // 64 by 48 pixels is too small for the server to find a face.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Album.file and orientation are set directly, so this pick returns the small file
        // upright.
        PhoneCamera.Album.file = small;
        PhoneCamera.Album.orientation = 0;
        shadowOf(a).receiveResult(pick(a, R.id.album_rl), Activity.RESULT_OK, new Intent().setData(PhoneCamera.Album.picked()));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.face_add_fail_invalid), shadowOf(d).getMessage().toString());
        // Dismissing the alert with its positive button returns to the form.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        type(a, R.id.face_name_et, "Erin");
        click(a, R.id.add_face_btn);
        // After the refusal, adding says the picture must be chosen again, and the screen stays
        // open with no face stored, so the earlier good upload was dropped.
        assertEquals(text(R.string.face_add_fail_again), toast());
        assertFalse(a.isFinishing());
        assertTrue(server.faceNames(ME, UID).isEmpty());
    }

    @Test
    public void aRenameThatFailsClosesTheWaitAndSaysSo() throws Exception {
        // A face named Fay is stored, then its modify button opens the edit screen.
        FaceAddActivity a = withPhoto();
        type(a, R.id.face_name_et, "Fay");
        click(a, R.id.add_face_btn);
        waitFor(a::isFinishing);
        FaceListActivity f = faces();
        rows(list(f, 1)).get(0).findViewById(R.id.face_modify_btn).performClick();
        FaceAddActivity edit = addScreen(shadowOf(f).getNextStartedActivity());

        // Stopping the server makes the first rename attempt fail to connect.
        server.stop();
        type(edit, R.id.face_name_et, "Gus");
        // the server can't be reached, then it answers with an error page in place of JSON
        for (int tries = 0; tries < 2; tries++) {
            // The toast is reset on each try, so the wait only matches the message of this
            // attempt.
            ShadowToast.reset();
            click(edit, R.id.add_face_btn);
            waitFor(() -> toast() != null && toast().startsWith(text(R.string.status_fail)));
            // The wait dialog must be closed again after each failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // From the second try on, every request is answered with a 500 error page, so that try
            // covers a reply that isn't JSON.
            answerAll(500, "Internal error");
        }
        assertFalse(edit.isFinishing());
    }
}
