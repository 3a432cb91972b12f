package com.DorlaLin.desandro;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo index/list screen for Gallery190728 collection.
 * RecyclerView version.
 */
public class Gallery190728 extends AndromoActivity implements ItemClickListener {

    // Menu group IDs for ContextMenu
    protected static final int MENU_GROUP_WALLPAPER = 1;

    protected static final int MENU_GROUP_USE_AS = 2;

    protected static final int MENU_GROUP_SHARE = 3;

    private static boolean wallpaperEnabled;

    private static boolean shareEnabled = true;

    // Decides whether the parent activity is reachable
    private static AndromoActivity.ParentChecker parentHelper;

    static {
        // This is computed once, when the class loads, and shared by every instance and holder.
        wallpaperEnabled = !DeviceCheck.isWallpaperBlocked();
        parentHelper = new AndromoActivity.ParentChecker();
    }

    /**
     * Adapter for the RecyclerView member
     */
    GalleryAdapter adapter;

    /**
     * RecyclerView displaying photo thumbnails
     */
    protected RecyclerView recyclerView;

    /**
     * Layout manager for the RecyclerView member
     */
    protected RecyclerView.LayoutManager layoutManager;


    int permissionRequestCode,
    displayMode = -1;

    private int selectedIndex = -1;

    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private int thumbnailWidth = 0;

    private int columnCount = 0;

    private int layoutMode = 1; // 1 = grid, otherwise list

    private int pendingPosition;

    @Override
    public final void openPhotoDetail(int itemPosition) {
        try {
            // The detail activity is loaded by name. If the class cannot be found, the click does
            // nothing.
            final Class detailActivity = Class.forName("com.DorlaLin.desandro.Gallery190728_Content");
            Intent intent = new Intent(this, detailActivity);
            // With CLEAR_TOP, an instance of the detail screen already in the task is brought
            // forward, and the activities above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // "index_position" is the key under which the clicked position is passed to the detail
            // screen.
            intent.putExtra("index_position", itemPosition);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
            // Detail activity class not found
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery190728_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        boolean result;
        // The item ID carries the adapter position, not a menu ID. NO_POSITION is the position
        // reported for a holder that is no longer bound, so such an item goes to the superclass.
        final int position = menuItem.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId()) {
            case MENU_GROUP_SHARE: {
                result = true;
                if (shareEnabled) {
                    final Intent shareIntent = getShareIntent(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            case MENU_GROUP_WALLPAPER: {
                if (wallpaperEnabled) {

                    // This code must match the 2 checked in onRequestPermissionsResult. The dialog
                    // listener also reads this field when it asks again.
                    this.permissionRequestCode = 2;
                    // The position is kept in a field because the permission result arrives later,
                    // in a separate callback that has no menu item.
                    pendingPosition = position;

                    // Here, we are checking whether we actually have permission to access the requested feature
                    if (ContextCompat.checkSelfPermission(this,
                                                             Manifest.permission.WRITE_EXTERNAL_STORAGE)
                          != PackageManager.PERMISSION_GRANTED) {

                        // permission not granted yet
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // we show a dialog with permission explanation;
                            // its positive button requests the permission again
                            String explanation = getString(R.string.file_save_permission_request);
                            PermissionRationaleListener onClickListener = new PermissionRationaleListener(this);
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(explanation)
                                    .setPositiveButton(android.R.string.ok, onClickListener)
                                    .setNegativeButton(android.R.string.cancel, onClickListener)
                                    .create()
                                    .show();
                            // This returns before the wallpaper is set. It is set only after the
                            // user accepts the dialog and grants the permission.
                            return true;
                        } else {
                            // directly make the requestPermissions call
                            // if permission is granted, onRequestPermissionsResult resumes with setAsWallpaper
                            ActivityCompat.requestPermissions(this,
                                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                                2);
                            // onRequestPermissionsResult picks the work up again with
                            // pendingPosition once the permission is granted.
                            return true;
                        }
                    } else {
                        setAsWallpaper(pendingPosition);
                    }
                }
                result = true;
                break;
            }
            case MENU_GROUP_USE_AS: {
                result = true;
                break;
            }
            default:
                result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // register wallpaper receiver
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(wallpaperReceiver, intentFilter);

        // -1 marks "not yet computed", so the column calculation runs only once per instance.
        if (this.displayMode == -1) {
            this.displayMode = ColumnCalculator.calculate(this);
        }

        setToolbarTitle(R.string.Gallery190728_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Worked example: on a 1080x1920 screen min(1080/3, 1920/3) is 360, and 1080/360 gives
            // exactly 3 columns of 360. On 1920x1080 it is 360 again, and 1920/360 is 5 with a
            // remainder, so it rounds up to 6 columns of 320.
            Display display = wm.getDefaultDisplay();

            // determine thumbnail size
            // we want to fit at least 3 columns to be able to make a square arrangement
            thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // try to equally divide the screen with this thumbnail size
            columnCount = display.getWidth() / thumbnailWidth;

            // round up after integer division
            if (columnCount < (double)display.getWidth() / thumbnailWidth) {
                // Rounding up gives one more, narrower column rather than a gap at the right edge.
                // The width is then recomputed so that columnCount thumbnails fill the screen
                // width.
                columnCount++;
            }

            // reload thumbnailSize
            thumbnailWidth = display.getWidth() / columnCount;

            // The RecyclerView's own size does not depend on the adapter's contents.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0 : {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1 : {
                    this.layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default:
                    this.layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(this.layoutManager);

            adapter = new GalleryAdapter(this,
                                          thumbnailWidth,
                    this);

            if (layoutMode == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty result array counts as a denial, and nothing is set.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                // restart the setAsWallpaper operation
                this.setAsWallpaper(pendingPosition);
            }
        } else {
            // Request codes other than 2 belong to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds a chooser intent for sharing an asset image through the app's asset provider
     *
     * @param assetIndex
     *            Index of asset image
     * @return Chooser intent, or null if the asset has no path
     */
    private Intent getShareIntent(final int assetIndex) {
        final Intent result;

        if (shareEnabled) {
            final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");

            final String assetPath = getAssetPath(assetIndex);
            // An empty path means the array has no file name at this index. The caller then
            // receives null and starts nothing.
            if (assetPath != "") {
                // Using FileAssetProvider
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.DorlaLin.desandro.provider.FileAssetProvider/" + assetPath));
                result = Intent.createChooser(sharingIntent, this.getString(R.string.share_using));
            } else {
                result = null;
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Calculates the asset path for an index
     *
     * @param assetIndex
     *            Index of asset image
     */
    private String getAssetPath(final int assetIndex) {
        final String fileName;
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery190728_photo_files);
        // The position comes from the adapter, which counts Gallery190728_photo_index_files, but
        // it indexes Gallery190728_photo_files here. Both arrays must have the same length and
        // order, or this throws or picks a different photo.
        if (!"".equals(photoFiles[assetIndex])) {
            fileName = "Gallery190728/gallery_912448_656757_190728/" + photoFiles[assetIndex];
        } else {
            fileName = "";
        }
        return fileName;
    }

    /**
     * Sets the image at the given position as wallpaper, through a "set as" chooser where possible
     *
     * @param position
     *            Index of asset image
     */
    private void setAsWallpaper(final int position) {
        Uri mediaUri = null;

        if (wallpaperEnabled) {

            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.isSpecialDevice()) {
                // older devices: set the wallpaper directly through WallpaperManager
                final String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast
                        // shows the success toast. It is lowered again on failure so no later,
                        // unrelated change shows the toast.
                        wallpaperPending = true;
                        InputStream data = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(data);
                        } finally {
                            data.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // copy the asset to Pictures, register it in MediaStore and offer it to a "set as" chooser;
                // if no app can take it, fall back to setting it directly
                if (wallpaperEnabled) {
                    // asset path with which we try to intent
                    final String assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        // copy file to Pictures, getting its URI
                        mediaUri = copyAssetToPictures(position, wallpaperEnabled);

                        // look up its ID in the MediaStore database
                        Uri contentUri = null;
                        final File copiedFile = new File(mediaUri.getPath());
                        final String filePath = copiedFile.getAbsolutePath();
                        // The row is matched by its absolute file path in the DATA column. Only
                        // the first match is used.
                        final Cursor imageCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                                    new String[] {MediaStore.Images.Media._ID},
                                                                                    MediaStore.Images.Media.DATA + "=? ",
                                                                                    new String[] {filePath},
                                                                                    null);
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            // try to get URI from database
                            final int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // if image not found, create new entry in MediaStore
                            if (copiedFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                contentUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (contentUri != null) {
                            // try to launch the chooser intent
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                                intent.putExtra("mimeType", "image/*");
                                // These grants let the app picked in the chooser read the content
                                // URI without storage permission of its own.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                                    try {
                                        startActivity(chooser);
                                    } catch (ActivityNotFoundException noSuchActivity) {
                                        // Fallback order when no app accepts ATTACH_DATA: the
                                        // WallpaperSupport screen first, then a direct
                                        // WallpaperManager.setStream.
                                        if (WallpaperSupport.hasWallpaperFallback()) {
                                            WallpaperSupport.showWallpaperFallback(this);
                                        } else {
                                            // no app takes the image: use WallpaperManager
                                            try {
                                                if (assetPath != "") {
                                                    try {
                                                        wallpaperPending = true;
                                                        InputStream data = getResources().getAssets().open(assetPath);
                                                        try {
                                                            WallpaperManager.getInstance(this).setStream(data);
                                                        } finally {
                                                            data.close();
                                                        }
                                                        getActivityTitleForAnalytics();
                                                    } catch (IOException e) {
                                                        wallpaperPending = false;
                                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            } catch (NullPointerException e) {
                                                // ignored
                                            }
                                        }
                                    }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies an asset image from assets to Pictures directory, and scans new files
     * @param assetIndex
     *            Index of asset image to copy
     * @param nameAsWallpaper
     *            Whether the copy is named as a wallpaper
     * @return Copied file's URI
     */
    private Uri copyAssetToPictures(final int assetIndex, final boolean nameAsWallpaper) {

        final String assetPath = getAssetPath(assetIndex);
        if (assetPath != "") {
            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                final String assetFileName = assetUri.getLastPathSegment();
                // The asset file name must contain a '.', because lastIndexOf gives -1 otherwise
                // and substring(-1) throws. For "candle.jpg" this gives ".jpg".
                final String assetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));

                final String targetFileName;
                final String targetExtension;

                // When true, the copy is named "wallpaper" with the asset's extension. When false,
                // it keeps the asset's own name.
                if (nameAsWallpaper) {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        // default filename is wallpaper.jpg
                        targetFileName = "wallpaper";
                        targetExtension = ".jpg";
                    } else {
                        // name the copy "wallpaper", keeping the asset's extension
                        targetFileName = "wallpaper";
                        targetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    }
                } else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        targetFileName = "image";
                        targetExtension = ".jpg";
                    } else {
                        targetFileName = assetFileName;
                        targetExtension = assetExtension;
                    }
                }

                final File targetPathFile;

                // From FROYO on, the public Pictures directory is used; before that, a "Pictures"
                // folder at the external storage root. Both use the "Candle Wallpaper" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // use the public Pictures directory
                    targetPathFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                                File.separator + "Candle Wallpaper");
                } else {
                    // just get the "Pictures" folder at SD root
                    targetPathFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                                                File.separator + "Candle Wallpaper");
                }

                // create Pictures directory if it does not exist
                if (!targetPathFile.exists()) {
                    targetPathFile.mkdirs();
                }

                final String targetDirectoryPath = targetPathFile.getAbsolutePath();
                final String targetFileUri;
                if (targetDirectoryPath != null) {
                    targetFileUri = uniqueFileUri(targetDirectoryPath, targetFileName, targetExtension);
                } else {
                    targetFileUri = null;
                }
                Uri result = null;
                File targetFile = null;
                if (targetFileUri != null) {
                    result = Uri.parse(targetFileUri);
                    if (result != null) {
                        targetFile = new File(result.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(assetPath), targetFile);
                        // The scan broadcast is sent only after copyStream returned without an
                        // exception, so MediaStore learns only of files that were written.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // a failed copy leaves no file, so the caller neither registers nor offers it
                        targetFile.delete();
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Gives the next available filename
     * as so: /path/nameN.extension
     * @param targetDirectoryPath
     *              Directory of file
     * @param targetFileName
     *             File name
     * @param targetExtension
     *             File extension
     * @return Next available filename with the given path, name and extension
     */
    private static String uniqueFileUri(final String targetDirectoryPath, final String targetFileName,
                                        final String targetExtension) {

        int index = 0;
        String simpleUniqueFileName = targetFileName + targetExtension;
        File uniqueFile = new File(targetDirectoryPath, simpleUniqueFileName);

        // It probes name, name1, name2, and so on. For example, with wallpaper.jpg and
        // wallpaper1.jpg present, this yields wallpaper2.jpg.
        while (uniqueFile.exists()) {
            index++;
            simpleUniqueFileName = targetFileName + index + targetExtension;
            uniqueFile = new File(targetDirectoryPath, simpleUniqueFileName);
        }
        return "file://" + targetDirectoryPath + File.separator + simpleUniqueFileName;
    }

    /**
     * Copies bytes between streams
     * @param afd
     *            Source file data
     * @param targetFile
     *            Target file
     */
    private static void copyStream(final AssetFileDescriptor afd, final File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            int len;
            // read returns -1 only at end of stream. len can be smaller than the buffer, so only
            // len bytes are written.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged and then rethrown, so the caller's catch still skips the
            // media scan.
            throw e;
        } finally {
            // Both streams are closed in finally, whether the copy succeeded or not.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Adapter class for the RecyclerView member
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        /**
         * Calculated thumbnail size
         */
        private int thumbnailWidth;

        /**
         * Click listener for handling click events on image thumbnails
         */
        private ItemClickListener itemClickListener;

        /**
         * Loads image thumbnails into ImageView children
         */
        private ThumbnailLoader thumbnailLoader = null;

        /**
         * Resources reference for getting photo file names
         */
        Resources resources;

        /**
         * The item count, and every thumbnail path, come from this array.
         */
        int photoFilesArrayId = R.array.Gallery190728_photo_index_files;

        String[] fileNames;
         /**
         * Layout inflater for the given context
         */
        private final LayoutInflater inflater;

        /**
         * Creates a gallery holder
         *
         * @param context
         *            Parent activity context
         * @param thumbnailWidth
         *            Width of the grid entry thumbnail for this row. Used to specify the size of columns.
         * @param itemClickListener
         *            Click listener for child image views
         */
        public GalleryAdapter(Context context, int thumbnailWidth, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            this.thumbnailLoader = ThumbnailLoader.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoFilesArrayId);
            this.thumbnailWidth = thumbnailWidth;
            this.itemClickListener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        /**
         * Loads the thumbnail for a row into an existing ViewHolder
         * @param viewHolder
         *            Pattern holding the layout and references for a row
         * @param rowIndex
         *            Index of the row in the gallery
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int rowIndex) {
            ThumbnailHolder thumbViewHolder = (ThumbnailHolder)viewHolder;
            if (thumbViewHolder != null) {
                if (thumbViewHolder.thumbnail != null) {
                    // This uses the same asset folder as getAssetPath, so thumbnails and full
                    // images resolve alike.
                    String qualifiedFileName = "Gallery190728/gallery_912448_656757_190728/" + fileNames[rowIndex];
                    final ImageLoadCallback callback = new ImageLoadCallback(thumbViewHolder.thumbnail, qualifiedFileName);
                    // The tag marks this view as waiting for this file. It is cleared when the
                    // drawable is returned right away.
                    thumbViewHolder.thumbnail.setTag(qualifiedFileName);
                    // A non-null result is applied at once. Otherwise the image is left to the
                    // callback.
                    final BitmapDrawable loadedDrawable = thumbnailLoader.loadThumbnail(qualifiedFileName, callback);
                    if (loadedDrawable != null) {
                        thumbViewHolder.thumbnail.setImageDrawable(loadedDrawable);
                        thumbViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Generates a View holder pattern
         * @param viewGroup
         *            Parent ViewGroup of the view holder
         * @param viewType
         *            View type of the new holder
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailHolder(view,
                                       thumbnailWidth,
                                       itemClickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            /**
             * Initializes a ViewHolder pattern
             * @param itemView
             *            Grid entry view
             * @param thumbnailWidth
             *            Width and height of the thumbnail
             * @param clickListener
             *            Listener notified when the entry is clicked
             */
            public ThumbnailHolder(View itemView, int thumbnailWidth, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // Both flags are static and read when the holder is created. With both off, a long
                // press opens no menu.
                if (wallpaperEnabled || shareEnabled) {
                    // attach context menu if wallpaper or share function is available
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item ID, which onContextItemSelected reads
                // back as the photo index.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(MENU_GROUP_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(MENU_GROUP_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    static final class PermissionRationaleListener implements DialogInterface.OnClickListener {

        final Gallery190728 owner;

        PermissionRationaleListener(Gallery190728 gallery) {
            owner = gallery;
        }

        public final void onClick(final DialogInterface dialogInterface, final int button) {
            switch (button) {
            default:
                return;
            // Any other button than the positive one only closes the dialog.
            case DialogInterface.BUTTON_POSITIVE:
                // user acknowledged the explanation
                // show the request dialog again
                ActivityCompat.requestPermissions(owner,
                                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    owner.permissionRequestCode);
            }
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Only wallpaper changes that this activity started with setStream show the toast.
            // Other changes are ignored while the flag is false.
            if (wallpaperPending) {
                // wallpaper changed after WallpaperManager.setStream
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
