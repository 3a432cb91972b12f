/*
 * Robolectric tests that drive the gallery index and the photo detail screen the way a user would.
 * They cover browsing and thumbnail loading, opening a photo and going Up, and the long-press
 * menu's share and wallpaper actions, including the storage permission flow and setting the
 * wallpaper directly. start builds a fresh index for each test. longPress and choose open the menu
 * and click an entry by its title, then run the posted main-thread work. asset and copied give the
 * expected bytes and files. The ThumbnailLoader singleton and the static fields of
 * RecordingWallpaperManager live on across activities.
 */
package com.DorlaLin.desandro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Asset folder that the detail screen opens from and that the provider URI must contain;
     * expected bytes and URIs are built from it.
     */
    private static final String FOLDER = "Gallery190728/gallery_912448_656757_190728/";

    /**
     * The exact permission array the app must request, compared whole against the recorded
     * request.
     */
    private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /** Lets the thumbnail loader run; returns how many thumbnails show a drawable. */
    static int awaitThumbnails(RecyclerView grid) throws InterruptedException {
        int shown = 0;
        // Waits at most 200 passes of 10 ms. It stops once at least one thumbnail shows and every
        // child shows one. Example: 4 children with 3 drawn keeps going, 4 drawn stops. If nothing
        // ever loads, it returns 0 after about 2 s.
        for (int tries = 0; tries < 200 && (shown == 0 || shown < grid.getChildCount()); tries++) {
            // Gives the loader's executor thread time to decode off the main thread.
            Thread.sleep(10);
            // Decoded thumbnails arrive as posts to the main looper; only idling it runs them,
            // which fills the cache and sets the drawables.
            shadowOf(Looper.getMainLooper()).idle();
            // Recounts from zero on each pass, so views bound late are counted too.
            shown = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                shown += ((ImageView)grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null ? 1 : 0;
            }
        }
        return shown;
    }

    private Gallery190728 index;

    private RecyclerView grid() {
        return index.findViewById(R.id.recycler);
    }

    private void start() {
        // setup runs create, start, resume and visible, so the grid has laid out its children
        // before any test touches them.
        index = Robolectric.buildActivity(Gallery190728.class).setup().get();
    }

    private byte[] asset(String fileName) throws IOException {
        try (InputStream in = index.getAssets().open(FOLDER + fileName)) {
            return in.readAllBytes();
        }
    }

    /** Long-presses the thumbnail at position and returns the context menu dialog. */
    private AlertDialog longPress(int position) {
        assertTrue(grid().getChildAt(position).performLongClick());
        // The long-press menu is shown as an AlertDialog, so the latest dialog Robolectric
        // recorded is taken as that menu.
        return (AlertDialog)ShadowDialog.getLatestDialog();
    }

    private void choose(int position, int titleId) {
        AlertDialog menu = longPress(position);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Entries are matched by title because both of them report the same item id, 2.
            if (((MenuItem)items.getItem(i)).getTitle().equals(index.getString(titleId))) {
                // Every entry with that title is clicked; there is no break.
                shadowOf(menu.getListView()).performItemClick(i);
            }
        }
        // Runs the work the click posted, so the test can check copies, intents and toasts right
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File copied(String name) {
        // Copies are expected under the public Pictures folder in "Candle Wallpaper", with the
        // name the caller passes.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Candle Wallpaper/" + name);
    }

    @Test
    public void browseShowsTitleAndLoadedThumbnails() throws Exception {
        start();
        assertEquals("Wallpapers", index.getSupportActionBar().getTitle().toString());
        // The index must not show the Up arrow.
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Four children: one tile for each of the four photos.
        assertEquals(4, grid().getChildCount());
        assertEquals(4, awaitThumbnails(grid()));

        // a second index gets the cached thumbnails at once
        Gallery190728 again = Robolectric.buildActivity(Gallery190728.class).setup().get();
        // Checked right after setup without waiting, so the drawable must come from the loader's
        // cache kept from the first index.
        ImageView first = ((RecyclerView)again.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.thumbnail);
        assertNotNull(first.getDrawable());
        assertNull(first.getTag());
    }

    @Test
    public void tapOpensPhotoAndUpReturns() throws Exception {
        start();
        // The second tile is position 1.
        grid().getChildAt(1).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery190728_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position travels as "index_position", the extra the detail screen reads.
        assertEquals(1, started.getIntExtra("index_position", -1));

        // Built from the started intent, so the detail screen gets the same extra.
        Gallery190728_Content content = Robolectric.buildActivity(Gallery190728_Content.class, started).setup().get();
        Bitmap shown = ((BitmapDrawable)((ImageView)content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // Position 1 maps to candle2.jpg.
        byte[] file = asset("candle2.jpg");
        Bitmap second = BitmapFactory.decodeByteArray(file, 0, file.length);
        // Width and height are compared instead of pixels to confirm the right file was decoded.
        assertEquals(second.getWidth(), shown.getWidth());
        assertEquals(second.getHeight(), shown.getHeight());
        // The Up arrow shows because a parent class in activity_001_classes can be loaded.
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The home item goes through onOptionsItemSelected, which finishes the screen.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressShowsPhotoMenu() {
        start();
        // Position 2, the third tile.
        AlertDialog menu = longPress(2);
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        assertEquals("Set as wallpaper", ((MenuItem)items.getItem(0)).getTitle().toString());
        assertEquals("Share", ((MenuItem)items.getItem(1)).getTitle().toString());
        // Both entries carry id 2, which is why choose matches titles.
        assertEquals(2, ((MenuItem)items.getItem(0)).getItemId());
        assertEquals(2, ((MenuItem)items.getItem(1)).getItemId());
    }

    @Test
    public void shareSendsPhotoThroughProvider() throws Exception {
        start();
        // Position 2 shares candle3.jpg.
        choose(2, R.string.photo_context_menu_share);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        // The send intent is wrapped in a chooser and travels in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority followed by the asset path, which the provider turns
        // back into an asset name.
        assertEquals("content://com.DorlaLin.desandro.provider.FileAssetProvider/" + FOLDER + "candle3.jpg", stream.toString());
        // Reading the URI through the resolver goes through FileAssetProvider, and the bytes must
        // equal the bundled asset.
        try (InputStream in = index.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset("candle3.jpg"), in.readAllBytes());
        }
    }

    @Test
    public void wallpaperCopiesPhotoAndOffersSetAs() throws Exception {
        // Granting first skips the permission request, so choosing the entry copies at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start();
        choose(0, R.string.photo_context_menu_wallpaper);
        assertArrayEquals(asset("candle1.jpg"), Files.readAllBytes(copied("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(index).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The attach intent points at a MediaStore images entry and not at the file itself.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
        // The first recorded insert must register the copied file's path.
        assertEquals(copied("wallpaper.jpg").getAbsolutePath(), shadowOf(index.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // A second copy of the same photo must not overwrite the first: wallpaper.jpg exists, so
        // wallpaper1.jpg is written.
        choose(0, R.string.photo_context_menu_wallpaper);
        assertArrayEquals(asset("candle1.jpg"), Files.readAllBytes(copied("wallpaper1.jpg").toPath()));
    }

    @Test
    public void wallpaperAsksForPermissionFirst() throws Exception {
        start();
        // Without the permission, choosing wallpaper requests it instead of copying.
        choose(1, R.string.photo_context_menu_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // A denial and an empty result, as when the request is cancelled, must both leave no copy.
        index.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
        index.onRequestPermissionsResult(2, STORAGE, new int[0]);
        assertFalse(copied("wallpaper.jpg").exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Once granted, the result starts the copy of position 1, candle2.jpg.
        index.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertArrayEquals(asset("candle2.jpg"), Files.readAllBytes(copied("wallpaper.jpg").toPath()));

        // where a rationale is due, only the dialog's positive button asks again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // Negative first, then positive. Each time the rationale dialog must show first, and the
        // positive button is the only one allowed to lead to a new request.
        for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
            choose(1, R.string.photo_context_menu_wallpaper);
            android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog)ShadowDialog.getLatestDialog();
            assertEquals(index.getString(R.string.file_save_permission_request),
                         ((TextView)rationale.findViewById(android.R.id.message)).getText().toString());
            // While the rationale is up, no new request has been made.
            assertSame(request, shadowOf(index).getLastRequestedPermission());
            rationale.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(rationale.isShowing());
        }
        // After the positive button, a new request with the same code 2 exists.
        assertNotSame(request, shadowOf(index).getLastRequestedPermission());
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    /** Takes what the app hands to WallpaperManager.setStream, or fails as the service may. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {

        /**
         * Static, so it keeps its value across tests; it holds the bytes from the last successful
         * setStream.
         */
        static byte[] wallpaper;

        /**
         * When true, setStream throws, as it would when the wallpaper service is unavailable.
         */
        static boolean failing;

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            if (failing) {
                throw new IOException("no wallpaper service");
            }
            // Reads the whole stream, so the test can compare it byte for byte with the asset.
            wallpaper = data.readAllBytes();
        }
    }

    @Test
    @Config(shadows = RecordingWallpaperManager.class)
    public void wallpaperIsSetDirectlyWhenNoAppTakesIt() throws Exception {
        // Granting the permission skips the request flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With this, Robolectric throws ActivityNotFoundException for intents no registered
        // activity resolves, so no app takes the set-as intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        start();
        RecordingWallpaperManager.failing = true;
        choose(3, R.string.photo_context_menu_wallpaper);
        // A failing setStream must show the failure toast.
        assertEquals(index.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A wallpaper-changed broadcast after a failure adds no toast: the count stays 1.
        assertEquals(1, ShadowToast.shownToastCount());

        RecordingWallpaperManager.failing = false;
        choose(3, R.string.photo_context_menu_wallpaper);
        // Position 3 must hand candle4.jpg to the wallpaper manager.
        assertArrayEquals(asset("candle4.jpg"), RecordingWallpaperManager.wallpaper);
        for (int i = 0; i < 2; i++) {
            index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two broadcasts after one successful set add only one toast, 1 + 1 = 2, with the success
        // text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(index.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
