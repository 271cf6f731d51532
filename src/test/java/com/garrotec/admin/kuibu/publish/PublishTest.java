/*
 * Drives the app's publishing screens end to end under Robolectric. Most tests build a first
 * screen, follow each started Intent by opening it as its own Activity, and pass picker results
 * back with receiveResult so the calling screen sees what the picker returned. Location, map,
 * geocoder, lens and recorder come from Device's shadows, which are reset before each test.
 * Harness brings up the backend once for the class and runs its TLS check after each test.
 * Assertions read the backend's rows and file store under the api object's lock, and match posts
 * by the signed-in user and the post's words.
 */
package com.garrotec.admin.kuibu.publish;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AsyncEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.ImageItem;
import com.garrotec.admin.kuibu.qkbb.activity.ChosePhoto;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;
import com.garrotec.admin.kuibu.qkbb.activity.SelectMoreGraff;
import com.garrotec.admin.kuibu.qkbb.camera.CameraActivity;
import com.garrotec.admin.kuibu.qkbb.camera.MakeVideo;
import com.garrotec.admin.kuibu.qkbb.camera.PreviewActivity;
import com.garrotec.admin.kuibu.qkbb.camera.TuCameraActivity;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.helper.ItemTouchHelperAdapter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import server.Api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing graffiti from the main screen's centre button (CameraActivity): the cameras, the
 * editor, the photo folder, the video recorder, ReleasePhoto and SelectMoreGraff, against the
 * backend and file store stand-in. The device's captures are files and bytes the test makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Location.class, Device.Map.class, Device.Geocoder.class, Device.Lens.class, Device.Recorder.class})
public class PublishTest {

    /** 30°30'45" N, 114°21' E as EXIF writes them. */
    private static final String LATITUDE = "30/1,30/1,4500/100";
    // 114°21'00" E. With LATITUDE these convert to 30 + 30/60 + (4500/100)/3600 = 30.5125 and 114
    // + 21/60 = 114.35, which are the values the tests expect back as the post's place.
    private static final String LONGITUDE = "114/1,21/1,0/1";

    // Runs once for the whole class, so every test shares one backend; rows are told apart by the
    // fresh user each signIn creates.
    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    // JUnit runs this after each test whether or not it passed, so the TLS check covers the calls
    // that test made.
    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    // Each test starts from a reset device; a11 relies on this when it asserts Device.Media.added
    // is empty before anything is recorded.
    @Before
    public void device() {
        Device.reset();
    }

    // Photo path from the centre button: shoot, crop through the crop screen's result, finish,
    // publish, then check the post's place, time, size, events and album.
    @Test
    public void a07_takeAPhotoEditCropAndPublishIt() {
        // Saved so the finally block can restore the machine's zone for the tests that follow.
        TimeZone machine = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT")); // a device out of GMT+08:00, the zone the post's time is sent in
        // Truncated to the whole second, e.g. 123456 ms becomes 123000, so a taking time kept at
        // second precision still compares >= it.
        long taken = System.currentTimeMillis() / 1000 * 1000;
        signIn();
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The fix is set before the shutter is pressed; the post's latitude and longitude are
        // checked against it below.
        Device.fix(30.5125, 114.35);
        camera.findViewById(R.id.camera_photo).performClick();
        // next consumes the intent the camera started, so each call opens the newest screen; 拍照
        // must be the only view with that text.
        click(next(camera), "拍照");
        Activity editor = next(camera);
        click(editor, "裁剪");
        // The crop screen is started for a result, so the test opens it itself and hands its
        // result code and Intent back to the editor as Android would on return.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        Activity cute = open(crop.intent);
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cute).getResultCode(), shadowOf(cute).getResultIntent());
        Activity cropped = next(editor);
        click(cropped, "完成");
        Activity release = next(cropped);
        assertEquals(ReleasePhoto.class.getName(), release.getComponentName().getClassName());

        // Registered only around publish and unregistered in finally, so this instance hears only
        // this post's events.
        Screens screens = new Screens();
        EventBus.getDefault().register(screens);
        try {
            publish(release, "江滩的早晨");
        } finally {
            EventBus.getDefault().unregister(screens);
            TimeZone.setDefault(machine);
        }
        Api.Row post = post("江滩的早晨");
        // The row's id is turned into a string to match what Screens recorded from getContentid.
        assertTrue("the screens told of the post", screens.events.contains(String.valueOf(post.get("contentid"))));
        // Index 0 means the album event arrived before the post's own event.
        assertTrue("and of the albums", screens.events.get(0) instanceof HasNewAlbum);
        assertEquals(30.5125, ((Number) post.get("latitude")).doubleValue(), 1e-4);
        assertEquals(114.35, ((Number) post.get("longitude")).doubleValue(), 1e-4);
        long realtime = ((Number) post.get("realtime")).longValue();
        assertTrue("the time the photo was taken", realtime >= taken && realtime <= System.currentTimeMillis());
        // 1 when no visibility was picked; a12 and a13 check 3 and 2 for the friend and noname
        // boxes.
        assertEquals(1, ((Number) post.get("publictype")).intValue());
        // Built from the city, district and road given to Device.place in signIn; the province
        // goes to the album name instead.
        assertEquals("武汉市洪山区珞喻路1号", post.get("place"));
        // inJustDecodeBounds reads only the JPEG's width and height, enough to check the crop's
        // 800 by 800 output without decoding pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        byte[] photo = file(post, "photo");
        BitmapFactory.decodeByteArray(photo, 0, photo.length, size);
        assertEquals("the crop", 800, size.outWidth);
        assertEquals(800, size.outHeight);
        assertNotNull("the map snapshot", file(post, "mapsnap"));
        // The province from signIn's Device.place names the album the post must be filed in.
        assertTrue("filed in the province album", contentsOf(albumNamed("湖北省")).contains(post.get("contentid")));
    }

    // Two presses of the filter camera's shutter must leave two decodable files while the screen
    // stays open.
    @Test
    public void a08_shootWithTheFilterCamera() {
        Activity tuCamera = Robolectric.buildActivity(TuCameraActivity.class).setup().get();
        Activity filterCamera = next(tuCamera);
        click(filterCamera, "拍照");
        click(filterCamera, "拍照");
        // listFiles gives null when the folder does not exist, so a camera that saved nothing ends
        // the test with an exception here.
        File[] shots = photoFolder().listFiles();
        assertEquals("both shots in the app's photo folder, the camera still shooting", 2, shots.length);
        for (File shot : shots) {
            assertNotNull(BitmapFactory.decodeFile(shot.getPath()));
        }
        // The first ImageView in a depth-first walk of the window is taken as the album poster.
        ImageView poster = findByClass(filterCamera.getWindow().getDecorView(), ImageView.class);
        assertTrue("the album poster shows the last shot", poster.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void a09_pickAPhotoFromTheAppPhotoFolder() throws IOException {
        signIn();
        // The older file is back-dated by 60 s so the two differ in last-modified time, and the
        // grid must list the newer one at position 0.
        File older = photo(photoFolder(), LATITUDE, LONGITUDE);
        assertTrue(older.setLastModified(System.currentTimeMillis() - 60000));
        File newer = photo(photoFolder(), LATITUDE, LONGITUDE);
        Activity chosePhoto = openChosePhoto();
        RecyclerView grid = (RecyclerView) chosePhoto.findViewById(R.id.chose_photo_recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Tapping the first row must send its path as imagePath to ReleasePhoto and finish
        // ChosePhoto.
        grid.getChildAt(0).performClick();
        Intent release = shadowOf(chosePhoto).getNextStartedActivity();
        assertEquals(ReleasePhoto.class.getName(), release.getComponent().getClassName());
        assertEquals("newest first", newer.getPath(), release.getStringExtra("imagePath"));
        assertTrue(chosePhoto.isFinishing());
    }

    @Test
    public void a10_previewAPhotoFromTheBuiltInCamera() {
        // Device.picture sets the bytes the lens returns; 120 by 90 lets the preview bitmap's size
        // be checked.
        Device.picture(jpeg(120, 90, 0xFF2E7D32));
        Activity camera = cameraWithLens();
        camera.findViewById(R.id.play_photo_play).performClick();
        // peek, not get, leaves the intent queued so next(camera) can still open it.
        Harness.idleUntil("the preview", () -> shadowOf(camera).peekNextStartedActivity() != null);
        Activity preview = next(camera);
        assertEquals(PreviewActivity.class.getName(), preview.getComponentName().getClassName());
        ImageView picture = (ImageView) preview.findViewById(R.id.id_iv_preview_photo);
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(90, shown.getHeight());
        // Cancel finishes the preview; the same intent is then opened again to test the confirm
        // button on a fresh screen.
        preview.findViewById(R.id.id_iv_cancel).performClick();
        assertTrue(preview.isFinishing());
        Activity again = open(preview.getIntent());
        again.findViewById(R.id.id_iv_ok).performClick();
        assertTrue("完成 closes the preview", again.isFinishing());
        Intent release = shadowOf(again).getNextStartedActivity();
        assertEquals(ReleasePhoto.class.getName(), release.getComponent().getClassName());
        // The path the camera passed as filePath must travel on as imagePath.
        assertEquals("the previewed photo", preview.getIntent().getStringExtra("filePath"), release.getStringExtra("imagePath"));
    }

    @Test
    public void b38_takeAPhotoWithTheInAppCamera() throws IOException {
        byte[] picture = jpeg(80, 60, 0xFFC62828);
        Device.picture(picture);
        Activity camera = cameraWithLens();
        View shutter = camera.findViewById(R.id.play_photo_play);
        shutter.performClick();
        Harness.idleUntil("the preview", () -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File shot = new File(preview.getStringExtra("filePath"));
        assertEquals(photoFolder(), shot.getParentFile());
        // The saved file must hold the lens bytes unchanged, not a re-encoded image.
        assertArrayEquals(picture, Files.readAllBytes(shot.toPath()));
        shutter.performClick();
        // Polling with get consumes each intent; the first was already taken above, so the loop
        // ends on the second shot, whose file makes two in the folder.
        Harness.idleUntil("a second shot", () -> shadowOf(camera).getNextStartedActivity() != null);
        assertEquals(2, photoFolder().listFiles().length);
    }

    @Test
    public void a11_recordAShortVideoAndPublishIt() throws InterruptedException {
        signIn();
        // Robolectric denies runtime permissions unless they are granted, so both are granted
        // before the recorder screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.camera_video).performClick();
        final Activity makeVideo = next(camera);
        // A second click opens a second MakeVideo: makeVideo is kept for the real recording, and
        // tooShort gets a press released at once.
        camera.findViewById(R.id.camera_video).performClick();
        MakeVideo tooShort = (MakeVideo) next(camera);
        // This fix, 30.58, is in force while recording and must reach the media store; the later
        // fix, 30.59, must reach the post.
        Device.fix(30.58, 114.29);
        byte[] clip = "a clip standing for an MP4".getBytes();
        // Device.clip sets the bytes the recorder writes and the frame the thumbnail is taken
        // from.
        Device.clip(clip, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        View press = tooShort.findViewById(R.id.activity_make_video_playbutton);
        // Down then up with no time between is under the 3 s minimum, so the screen shows its
        // toast and finishes.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
        assertTrue(tooShort.isFinishing());
        tooShort.stop(); // what its timer does at 10 s
        // Even after the timer's stop, the finished screen must start nothing and add nothing to
        // the media store.
        assertNull("a press under 3 s publishes nothing", shadowOf(tooShort).getNextStartedActivity());
        assertTrue(Device.Media.added.isEmpty());
        View record = makeVideo.findViewById(R.id.activity_make_video_playbutton);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        final TextView seconds = (TextView) makeVideo.findViewById(R.id.recoredr_timetext);
        // Polls the on-screen second counter until it reads 3, the shortest hold the screen keeps.
        Harness.idleUntil("three seconds of recording", () -> seconds.getText().toString().equals("3"));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(makeVideo.isFinishing());
        Activity release = next(makeVideo);
        // The recording's path, kept so the test can check below that the file is gone after
        // upload.
        String video = release.getIntent().getStringExtra("video_uri");

        ((EditText) release.findViewById(R.id.activity_release__photo_edittext)).setText("十秒长江");
        release.findViewById(R.id.activity_release__photo_sendbutton).performClick();
        // The send waits for a location fix; Device::locating turns true when the post asks for
        // one, and the fix on the next line answers it.
        Harness.idleUntil("the post asking where it is", Device::locating);
        Device.fix(30.59, 114.30);
        Harness.idleUntil("the post sent", () -> find("十秒长江") != null);
        Harness.idleUntil("the post filed", release::isFinishing);
        Api.Row post = post("十秒长江");
        assertArrayEquals(clip, file(post, "video"));
        assertNotNull("the first frame", file(post, "thumbnail"));
        // An absent photo field counts as empty, so a video post passes whether the field is
        // missing or blank.
        assertEquals("", post.get("photo") == null ? "" : post.get("photo"));
        assertEquals(30.59, ((Number) post.get("latitude")).doubleValue(), 1e-4);
        assertFalse("the recording is gone once uploaded", new File(video).exists());
        // The recording's folder must end empty, so neither the uploaded file nor the too-short
        // take may remain.
        assertEquals("and the too-short one deleted", 0, new File(video).getParentFile().list().length);
        // Index 0 is the only media-store entry; it carries the recording's path and the latitude
        // in force while recording, not the post's.
        assertEquals("in the media store where it was recorded", video, Device.Media.added.get(0).getAsString(MediaStore.Video.Media.DATA));
        assertEquals(30.58, Device.Media.added.get(0).getAsFloat(MediaStore.Video.Media.LATITUDE), 1e-4);
    }

    @Test
    public void a12_publishOneGraffitiAtAMapSpot() throws Exception {
        signIn();
        long albumid = album("东湖");
        // Only one photo is in the folder, so the grid's first child is that photo.
        photo(photoFolder(), LATITUDE, LONGITUDE);
        Activity chosePhoto = openChosePhoto();
        ((RecyclerView) chosePhoto.findViewById(R.id.chose_photo_recyclerview)).getChildAt(0).performClick();
        Activity release = next(chosePhoto);
        // Waits until the map shadow holds a click handler before the test taps the map.
        Harness.idleUntil("the map shown", () -> Device.Map.click != null);

        byte[] voice = "a voice clip standing for AMR".getBytes();
        // A null frame, since the voice clip needs only its bytes.
        Device.clip(voice, null);
        View hold = release.findViewById(R.id.activity_release__photo_play);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        final TextView seconds = (TextView) release.findViewById(R.id.activity_release__photo_time);
        // The label reads 2'' after two seconds of holding, and medialength must then be 2.
        Harness.idleUntil("two seconds of voice", () -> seconds.getText().toString().equals("2''"));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // Tapping the map starts the spot picker for a result.
        Device.tapMap(new LatLng(30.5125, 114.35));
        Intent spot = shadowOf(release).getNextStartedActivityForResult().intent;
        Activity graffMap = open(spot);
        Harness.idleUntil("the post's marker", () -> Device.Map.drag != null);
        // Dragging the post's marker moves the spot; back returns it to ReleasePhoto as the
        // result.
        Device.dragMarker(new LatLng(30.5145, 114.3520));
        graffMap.onBackPressed();
        shadowOf(release).receiveResult(spot, shadowOf(graffMap).getResultCode(), shadowOf(graffMap).getResultIntent());
        // without a picture (the type's icon), the map opened again shows the spot picked
        Intent again = new Intent(spot).putExtra("choseLatLng", new LatLng(30.5145, 114.3520));
        again.removeExtra("imagePath");
        open(again);
        // Device.Map.marker holds the last marker placed, here the reopened map's.
        assertEquals(30.5145, Device.Map.marker.getPosition().latitude, 1e-6);

        // The visibility picker: checking the friend box must give publictype 3 on the post.
        release.findViewById(R.id.activity_release__photo_fanwei).performClick();
        Intent visibility = shadowOf(release).getNextStartedActivityForResult().intent;
        Activity openType = open(visibility);
        ((CheckBox) openType.findViewById(R.id.activity_open_type_friend)).setChecked(true);
        shadowOf(release).receiveResult(visibility, shadowOf(openType).getResultCode(), shadowOf(openType).getResultIntent());

        // The album picker lists the one album made above; tapping it returns that album, and the
        // post must then appear in albumid's content list.
        release.findViewById(R.id.add_zhuanji).performClick();
        Intent albums = shadowOf(release).getNextStartedActivityForResult().intent;
        Activity choseAlbum = open(albums);
        final GridView grid = (GridView) choseAlbum.findViewById(R.id.chose_album_gridview);
        Harness.idleUntil("my albums", () -> grid.getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(release).receiveResult(albums, shadowOf(choseAlbum).getResultCode(), shadowOf(choseAlbum).getResultIntent());

        ((CheckBox) release.findViewById(R.id.release_share_to_friend)).setChecked(true);
        // Cleared so the wait below sees only this post's share request.
        SendMessageToWX.lastRequest = null;
        publish(release, "听涛");
        Api.Row post = post("听涛");
        assertArrayEquals(voice, file(post, "voice"));
        assertEquals(2, ((Number) post.get("medialength")).intValue());
        assertNotNull(file(post, "photo"));
        assertEquals("the spot picked on the map", 30.5145, ((Number) post.get("latitude")).doubleValue(), 1e-6);
        assertEquals(114.3520, ((Number) post.get("longitude")).doubleValue(), 1e-6);
        assertEquals("friends only", 3, ((Number) post.get("publictype")).intValue());
        Harness.idleUntil("filed in the chosen album", () -> contentsOf(Harness.backend().api.albums.get(albumid)).contains(post.get("contentid")));
        Harness.idleUntil("the WeChat share", () -> SendMessageToWX.lastRequest != null);
        // The share must go to the chat scene, with the page URL ending in the new post's
        // contentid.
        assertEquals(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.lastRequest.scene);
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("contentid=" + post.get("contentid")));

        File clip = new File(photoFolder(), "a12.mp4"); // a video with its place as a phone writes it
        Files.write(clip.toPath(), "a clip standing for an MP4".getBytes());
        // The location tag in ISO 6709 form; ReleasePhoto opened on this video must place its map
        // there.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_LOCATION, "+30.5900+114.3000/");
        // Cleared so the wait sees the new screen's map rather than the first one's.
        Device.Map.click = null;
        Robolectric.buildActivity(ReleasePhoto.class, new Intent().putExtra("video_uri", clip.getPath())).setup();
        Harness.idleUntil("the map at the video's place", () -> Device.Map.click != null);

        ((MyApplication) RuntimeEnvironment.getApplication()).setUser_token("1"); // a token the backend refuses
        // A fresh ReleasePhoto with a new GPS-tagged photo sends under the refused token.
        Activity refused = Robolectric.buildActivity(ReleasePhoto.class, new Intent().putExtra("imagePath", photo(photoFolder(), LATITUDE, LONGITUDE).getPath())).setup().get();
        ((EditText) refused.findViewById(R.id.activity_release__photo_edittext)).setText("被拒");
        refused.findViewById(R.id.activity_release__photo_sendbutton).performClick();
        // The backend's refusal must show as a toast, and the progress dialog must be dismissed.
        Harness.idleUntil("the refusal shown", () -> "user_token 无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("and the progress gone", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void a13_publishSeveralAtOnce() throws Exception {
        signIn();
        long albumid = album("周末");
        List<File> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File photo = photo(photoFolder(), LATITUDE, LONGITUDE);
            // Photo i is back-dated by i seconds, so the newest-first grid shows photos 0, 1, 2 at
            // positions 0, 1, 2.
            assertTrue(photo.setLastModified(System.currentTimeMillis() - 1000 * i));
            photos.add(photo);
        }
        Activity chosePhoto = openChosePhoto();
        RecyclerView grid = (RecyclerView) chosePhoto.findViewById(R.id.chose_photo_recyclerview);
        for (int i = 0; i < 3; i++) {
            // A long press selects a photo for the batch; three long presses put all three in the
            // list.
            grid.getChildAt(i).performLongClick();
        }
        TextView next = (TextView) chosePhoto.findViewById(R.id.title_bar_right_text);
        assertEquals("下一步", next.getText().toString());
        next.performClick();
        Activity selectMore = next(chosePhoto);
        assertEquals(SelectMoreGraff.class.getName(), selectMore.getComponentName().getClassName());
        RecyclerView chosen = (RecyclerView) selectMore.findViewById(R.id.activity_select_more_graff_recyclerview);
        ((ItemTouchHelperAdapter) chosen.getAdapter()).onItemMove(0, 1);

        // The visibility picker from the batch screen: the noname box must give publictype 2 on
        // the album and on every post.
        selectMore.findViewById(R.id.activity_select_more_graff_text).performClick();
        Intent visibility = shadowOf(selectMore).getNextStartedActivityForResult().intent;
        Activity openType = open(visibility);
        ((CheckBox) openType.findViewById(R.id.activity_open_type_noname)).setChecked(true);
        shadowOf(selectMore).receiveResult(visibility, shadowOf(openType).getResultCode(), shadowOf(openType).getResultIntent());
        selectMore.findViewById(R.id.activity_select_more_graff_add_zhuanji).performClick();
        Intent albums = shadowOf(selectMore).getNextStartedActivityForResult().intent;
        Activity choseAlbum = open(albums);
        final GridView albumGrid = (GridView) choseAlbum.findViewById(R.id.chose_album_gridview);
        Harness.idleUntil("my albums", () -> albumGrid.getCount() == 1);
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
        shadowOf(selectMore).receiveResult(albums, shadowOf(choseAlbum).getResultCode(), shadowOf(choseAlbum).getResultIntent());
        ((EditText) selectMore.findViewById(R.id.activity_select_more_graff_edittext)).setText("一起看樱花");

        // The title bar's right text sends the batch.
        selectMore.findViewById(R.id.title_bar_right_text).performClick();
        Harness.idleUntil("the first post sent", () -> find("一起看樱花") != null);
        // Waits for the screen to finish, the sign that the batch is done.
        Harness.idleUntil("the posts sent and filed", selectMore::isFinishing);
        Api.Row batch = null;
        // The last of the user's albums with albumtype 3 is taken as the batch album.
        synchronized (Harness.backend().api) {
            for (Api.Row album : Harness.backend().api.albums.values()) {
                if (mine(album) && ((Number) album.get("albumtype")).intValue() == 3) {
                    batch = album;
                }
            }
        }
        assertNotNull("the batch album", batch);
        assertEquals(2, ((Number) batch.get("publictype")).intValue());
        List<Object> ids = contentsOf(batch);
        assertEquals(3, ids.size());
        // The grid order was 0, 1, 2, and onItemMove(0, 1) swapped the first two, so the posts
        // must carry photos 1, 0, 2.
        int[] order = {1, 0, 2};
        for (int i = 0; i < 3; i++) {
            Api.Row post = Harness.backend().api.contents.get(((Number) ids.get(i)).longValue());
            assertEquals("一起看樱花", post.get("words"));
            assertEquals(2, ((Number) post.get("publictype")).intValue());
            assertEquals(30.5125, ((Number) post.get("latitude")).doubleValue(), 1e-4);
            assertArrayEquals("in the order they were dragged to", Files.readAllBytes(photos.get(order[i]).toPath()),
                    file(post, "photo"));
        }
        // The chosen album and the province album must list the same ids in the same order as the
        // batch.
        assertEquals(ids, contentsOf(Harness.backend().api.albums.get(albumid)));
        assertEquals(ids, contentsOf(albumNamed("湖北省")));

        // A two-photo list built directly, in the shape ChosePhoto passes under itemlist.
        ArrayList<ImageItem> two = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            two.add(new ImageItem());
            two.get(i).setType("image");
            two.get(i).setPath(photos.get(i).getPath());
        }
        Activity pair = open(new Intent(chosePhoto, SelectMoreGraff.class).putExtra("itemlist", two));
        RecyclerView pairList = (RecyclerView) pair.findViewById(R.id.activity_select_more_graff_recyclerview);
        // The button on the first item drops it; with one photo left the screen must hand that
        // photo to ReleasePhoto as a single post.
        pairList.getChildAt(0).findViewById(R.id.select_more_graff_item_imagebutton).performClick();
        Intent one = shadowOf(pair).getNextStartedActivity();
        assertEquals(ReleasePhoto.class.getName(), one.getComponent().getClassName());
        assertEquals("the photo that stays", photos.get(1).getPath(), one.getStringExtra("imagePath"));

        File clip = new File(photoFolder(), "a13.mp4");
        Files.write(clip.toPath(), "a clip standing for an MP4".getBytes());
        // Frame 0 gives the video post its thumbnail.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_LOCATION, "+30.5900+114.3000/");
        ArrayList<ImageItem> mixed = new ArrayList<>();
        // photo(null, null) writes no EXIF, so the batch holds one item without GPS ahead of a
        // video with a location tag.
        for (String path : new String[]{photo(photoFolder(), null, null).getPath(), clip.getPath()}) {
            mixed.add(new ImageItem());
            // The type follows the extension: video for .mp4, image otherwise.
            mixed.get(mixed.size() - 1).setType(path.endsWith(".mp4") ? "video" : "image");
            mixed.get(mixed.size() - 1).setPath(path);
        }
        Activity withoutGps = open(new Intent(chosePhoto, SelectMoreGraff.class).putExtra("itemlist", mixed));
        ((EditText) withoutGps.findViewById(R.id.activity_select_more_graff_edittext)).setText("江边");
        withoutGps.findViewById(R.id.title_bar_right_text).performClick();
        Harness.idleUntil("the batch done past the photo without GPS", withoutGps::isFinishing);
        // Longitude 114.30 comes from the video's tag, so the place was taken from the video and
        // not from a fix or the photo.
        assertEquals("the video where it was shot", 114.30, ((Number) post("江边").get("longitude")).doubleValue(), 1e-4);
    }

    // Degrees + minutes/60 + seconds/3600, negated for S or W: 30 + 30/60 + 45/3600 = 30.5125, and
    // 114 + 21/60 = 114.35 becomes -114.35 with W. Null input, fewer than three parts or a
    // non-number all give 0.
    @Test
    public void exifGpsTurnsIntoSignedDegrees() {
        assertEquals(30.5125f, CameraActivity.convertRationalLatLonToFloat(LATITUDE, "N"), 1e-5f);
        assertEquals(-114.35f, CameraActivity.convertRationalLatLonToFloat(LONGITUDE, "W"), 1e-5f);
        assertEquals(-0.5f, CameraActivity.convertRationalLatLonToFloat("0/1,30/1,0/1", "S"), 1e-6f);
        assertEquals("no GPS in the picture", 0f, CameraActivity.convertRationalLatLonToFloat(null, null), 0f);
        assertEquals("seconds missing", 0f, CameraActivity.convertRationalLatLonToFloat("30/1,30/1", "N"), 0f);
        assertEquals("not a number", 0f, CameraActivity.convertRationalLatLonToFloat("north,30/1,0/1", "N"), 0f);
    }

    @Test
    public void aFailedUploadStopsThePost() throws IOException {
        signIn();
        File photo = photo(photoFolder(), LATITUDE, LONGITUDE);
        Activity release = Robolectric.buildActivity(ReleasePhoto.class, new Intent().putExtra("imagePath", photo.getPath())).setup().get();
        Harness.idleUntil("the map shown", () -> Device.Map.click != null);
        ((EditText) release.findViewById(R.id.activity_release__photo_edittext)).setText("传不上去");
        // Deleting the photo after the screen has read it makes the upload fail; the screen must
        // stay open and no post may reach the backend.
        assertTrue(photo.delete());
        release.findViewById(R.id.activity_release__photo_sendbutton).performClick();
        Harness.idleUntil("the upload answer", () -> "数据上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(release.isFinishing());
        assertNull(find("传不上去"));
    }

    @Test
    public void aPostWithoutAPlaceIsNotSent() throws IOException {
        signIn();
        File photo = photo(photoFolder(), null, null);
        Activity release = Robolectric.buildActivity(ReleasePhoto.class, new Intent().putExtra("imagePath", photo.getPath())).setup().get();
        Harness.idleUntil("the map shown", () -> "图片没有GPS信息".equals(ShadowToast.getTextOfLatestToast()));
        // The toast already appears when the screen opens on a photo without GPS, so it is cleared
        // here and the next wait sees only the toast from the send.
        ShadowToast.reset();
        ((EditText) release.findViewById(R.id.activity_release__photo_edittext)).setText("不知在哪");
        release.findViewById(R.id.activity_release__photo_sendbutton).performClick();
        Harness.idleUntil("the post refused", () -> "图片没有GPS信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(release.isFinishing());
        assertNull(find("不知在哪"));
    }

    /** What the app's other screens hear of a publication. */
    public static class Screens {
        /**
         * Kept in order of arrival: post ids from getContentid and album events themselves.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onPost(AsyncEvent event) {
            events.add(event.nearContent.getContentid());
        }

        @Subscribe
        public void onAlbum(HasNewAlbum event) {
            events.add(event);
        }
    }

    /** A new user, signed in with WeChat as the app's WXEntryActivity leaves it, in a city AMap knows. */
    private static void signIn() {
        // Each call signs up a new user, so lookups filtered by mine see only this test's rows.
        Harness.signUp();
        // Marks the session as signed in through WeChat in the app's SD-card store.
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");
        // The geocoder shadow's answer: the province names the auto-filed album, and the rest
        // builds the post's place.
        Device.place("湖北省", "武汉市", "洪山区", "珞喻路");
    }

    private static File photoFolder() {
        // The app's photo folder under the SD card base path; the cameras save into it and
        // ChosePhoto lists it.
        return new File(SDCardHelper.getSDCardBasePath(), "keeboo_photo");
    }

    /** A photo as a camera leaves it: a JPEG with the place in its EXIF, or none. */
    private static File photo(File folder, String latitude, String longitude) throws IOException {
        // mkdirs does nothing when the folder exists, so repeated calls reuse it.
        folder.mkdirs();
        File file = new File(folder, UUID.randomUUID() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The colour comes from the random name's hash with alpha forced to 0xFF, so each
            // photo is opaque and its bytes differ from the others'.
            out.write(jpeg(64, 48, 0xFF000000 | file.getName().hashCode()));
        }
        // EXIF is written only when a latitude is given; the refs are fixed at N and E, so any
        // place written is north and east.
        if (latitude != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        return file;
    }

    private static byte[] jpeg(int width, int height, int color) {
        // eraseColor fills every pixel, and JPEG at quality 90 gives bytes that BitmapFactory can
        // decode back.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The centre button's screen, on a device with a camera. */
    private static Activity cameraWithLens() {
        // The camera feature is switched on before the screen is built, since the screen may check
        // it when created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    private static Activity openChosePhoto() {
        // Reached through the centre screen's album button, as a user does, so the intent carries
        // whatever CameraActivity sets.
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.camera_album).performClick();
        Activity chosePhoto = next(camera);
        assertEquals(ChosePhoto.class.getName(), chosePhoto.getComponentName().getClassName());
        return chosePhoto;
    }

    /** One of the user's own albums, made through the stand-in's endpoint as MakeAlbum makes one. */
    private static long album(String name) throws Exception {
        // Posts albumtype 2 with the name under the current token, and returns the answer's
        // data.albumid for later lookups in api.albums.
        String answer = Harness.call("POST", "/v1/album?user_token=" + Harness.token(),
                new JSONObject().put("albumname", name).put("albumtype", 2).toString());
        return new JSONObject(answer).getJSONObject("data").getLong("albumid");
    }

    /** Sends the post with these words from ReleasePhoto, and waits for the stand-in to have it and the screen to close. */
    private static void publish(Activity release, final String words) {
        ((EditText) release.findViewById(R.id.activity_release__photo_edittext)).setText(words);
        release.findViewById(R.id.activity_release__photo_sendbutton).performClick();
        // Two waits: first the backend must hold a post with these words, then the screen must
        // finish after filing it.
        Harness.idleUntil("the post sent", () -> find(words) != null);
        Harness.idleUntil("the post filed", release::isFinishing);
    }

    private static boolean mine(Api.Row row) {
        // A row is the user's when its userid, as a string, equals the sign-in token.
        return String.valueOf(row.get("userid")).equals(Harness.token());
    }

    /** The user's post with these words, or null. */
    private static Api.Row find(String words) {
        // Scans under the api object's lock and returns the first match, so the words must be
        // unique among the user's posts.
        synchronized (Harness.backend().api) {
            for (Api.Row content : Harness.backend().api.contents.values()) {
                if (mine(content) && words.equals(content.get("words"))) {
                    return content;
                }
            }
        }
        return null;
    }

    private static Api.Row post(String words) {
        // Fails the test, naming the words, when no such post exists.
        Api.Row post = find(words);
        assertNotNull("the post " + words, post);
        return post;
    }

    /** The file store's object that the post names under this field. */
    private static byte[] file(Api.Row post, String field) {
        // Looks the file up by the field's value as a string; a missing field becomes the key
        // "null".
        return Harness.backend().files.get(String.valueOf(post.get(field)));
    }

    private static Api.Row albumNamed(String name) {
        synchronized (Harness.backend().api) {
            for (Api.Row album : Harness.backend().api.albums.values()) {
                if (mine(album) && name.equals(album.get("albumname"))) {
                    return album;
                }
            }
        }
        // Fails instead of returning null, so callers can use the album at once.
        throw new AssertionError("no album " + name);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> contentsOf(Api.Row album) {
        synchronized (Harness.backend().api) {
            // Copies the list under the lock so the caller's later reads and comparisons see a
            // fixed snapshot.
            return new ArrayList<>((List<Object>) album.get("contentlist"));
        }
    }

    /** The screen the last one started, opened as Android would. */
    private static Activity next(Activity from) {
        // Takes the intent off the shadow's queue, so a second call on the same screen returns the
        // next screen started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen started from " + from.getLocalClassName(), intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            // The class comes from the intent's explicit component, and setup runs the launch
            // lifecycle with that intent; an unknown class fails the test.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the button with this text on the screen. */
    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Any view whose text contains the string counts, so exactly one match is required to
        // avoid clicking the wrong view.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    private static <T extends View> T findByClass(View view, Class<T> type) {
        // Depth-first with the parent before its children; returns the first match, or null when
        // there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findByClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
