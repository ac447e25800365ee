/*
 * Robolectric tests of the home page's category pages. Each test sizes primary storage and grants
 * all-files access through Device, fills the media store or the storage with files, builds
 * FileExplorerActivity, taps a category cell through openCategory and then polls names until the
 * list settles. save inserts a media store row and writes the bytes to the path the store returns,
 * png makes solid-colour image bytes, and write makes plain files for the pages that scan storage.
 * names and iconColor read only rows the RecyclerView has laid out, so every check is repeated
 * through Screens.waitUntil rather than made once.
 */
package com.manager.explorer;

import static com.manager.explorer.RecycleBinTest.click;
import static com.manager.explorer.RecycleBinTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.manager.explorer.pop.view.FileExplorerActivity;
import com.velvatra.exfile.explorer.exmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The library pages opened from the home page's category strip. Pictures, music and videos are
 * what the device's media store lists: the tests save them through it, as apps do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    @Test
    public void picturesPageListsThePicturesWithTheirThumbnails() throws Exception {
        // Both sizes are GiB counts shifted into bytes: 100L << 30 is 107,374,182,400 and 40L <<
        // 30 is 42,949,672,960. The L keeps the shift in long, since 100 << 30 would overflow an
        // int.
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        File red = save(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "red.png", "image/png", png(Color.RED));
        File green = save(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/", "green.png", "image/png", png(Color.GREEN));
        // This picture keeps its media store row but loses its file, so the page showing only two
        // rows proves that entries whose file is gone are left out.
        File gone = save(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/", "deleted.png", "image/png", png(Color.BLUE));
        assertTrue(gone.delete());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

        openCategory(explorer, "Pictures");
        // Rows appear only after loading and layout, so the count is polled until both pictures
        // are there before the names are compared.
        Screens.waitUntil(() -> names(explorer).size() == 2);
        // Both sides are sorted so the check does not depend on the order the page uses.
        assertEquals(sorted(Arrays.asList(green.getName(), red.getName())), sorted(names(explorer)));
        assertEquals("pic://", explorer.getCurrentPath());
        // The header tiles of the pictures page.
        View page = explorer.getCurrentPage().getRootView();
        assertNotNull(find(page, "Recently added"));
        assertNotNull(find(page, "Camera"));

        // Each row shows its picture, decoded from the file.
        Screens.waitUntil(() -> iconColor(explorer, red.getName()) == Color.RED && iconColor(explorer, green.getName()) == Color.GREEN);
        Screens.save(explorer, "library_pictures");

        // The camera tile lists the camera's pictures only.
        click(find(page, "Camera"));
        // Only the file saved under DCIM/Camera/ may remain, so the one under Pictures/ shows that
        // the tile filters by folder.
        Screens.waitUntil(() -> names(explorer).equals(Collections.singletonList(red.getName())));
        assertTrue(explorer.getCurrentPath().endsWith("/DCIM/Camera"));
    }

    @Test
    public void musicPageListsTheSongs() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        // The song is 100 zero bytes, since only the store row and its type matter here. The
        // second file lives in Download and must still be listed.
        File song = save(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song.mp3", "audio/mpeg", new byte[100]);
        File talk = save(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Download/", "talk.ogg", "audio/ogg", new byte[100]);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

        openCategory(explorer, "Music");
        Screens.waitUntil(() -> names(explorer).size() == 2);
        assertEquals(sorted(Arrays.asList(song.getName(), talk.getName())), sorted(names(explorer)));
        assertEquals("music://", explorer.getCurrentPath());
    }

    @Test
    public void videoPageListsTheVideos() throws Exception {
        Device.primaryStorage(100L << 30, 40L << 30);
        Device.setAllFilesAccess(true);
        File clip = save(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "clip.mp4", "video/mp4", new byte[100]);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

        openCategory(explorer, "Videos");
        Screens.waitUntil(() -> names(explorer).equals(Collections.singletonList(clip.getName())));
        assertEquals("video://", explorer.getCurrentPath());
    }

    @Test
    public void recentlyAddedKeepsTheFilesOfTheLastWeek() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        File fresh = write(new File(root, "Docs/new.pdf"));
        File old = write(new File(root, "Docs/old.doc"));
        // 30L * 24 * 60 * 60 * 1000 is 2,592,000,000 ms, thirty days. That exceeds
        // Integer.MAX_VALUE, so the leading L keeps the product from overflowing.
        old.setLastModified(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        // notes.txt is fresh but not an office type, so it tells the two filters apart: Recently
        // added keeps it and Office drops it.
        write(new File(root, "Docs/notes.txt"));
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

        // Documents are found on the storage itself.
        openCategory(explorer, "Documents");
        // All three files are listed before any filter, the thirty-day-old one included.
        Screens.waitUntil(() -> names(explorer).size() == 3);
        View page = explorer.getCurrentPage().getRootView();
        click(find(page, "Recently added"));
        Screens.waitUntil(() -> sorted(names(explorer)).equals(Arrays.asList("new.pdf", "notes.txt")));

        // Office keeps the office documents, whatever their age.
        explorer.onBackPressed();
        Screens.waitUntil(() -> "book://".equals(explorer.getCurrentPath()) && names(explorer).size() == 3);
        click(find(explorer.getCurrentPage().getRootView(), "Office"));
        Screens.waitUntil(() -> sorted(names(explorer)).equals(Arrays.asList("new.pdf", "old.doc")));
    }

    @Test
    public void archivesPageListsTheArchivesOnStorage() throws Exception {
        File root = Device.primaryStorage(100L << 30, 40L << 30);
        // Two archives in different folders, plus a text file that must not be listed.
        write(new File(root, "Download/setup.zip"));
        write(new File(root, "Pictures/photos.7z"));
        write(new File(root, "Docs/notes.txt"));
        Device.setAllFilesAccess(true);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();

        openCategory(explorer, "Archives");
        Screens.waitUntil(() -> sorted(names(explorer)).equals(Arrays.asList("photos.7z", "setup.zip")));
        assertEquals("archive://", explorer.getCurrentPath());
        assertEquals("Archives", ((TextView) explorer.findViewById(R.id.path_bar)).getText().toString());
    }

    /**
     * Taps the category's cell in the home page's strip.
     */
    private static void openCategory(FileExplorerActivity explorer, String title) throws Exception {
        // Each poll lays the window out again, because the cell can only be found once the home
        // page has measured and added it.
        Screens.waitUntil(() -> {
            Screens.layout(explorer.getWindow().getDecorView());
            return find(explorer.getCurrentPage().getRootView(), title) != null;
        });
        click(find(explorer.getCurrentPage().getRootView(), title));
        // The callers still poll for their own row contents after this returns.
        Screens.waitForList(explorer);
    }

    private static List<String> names(FileExplorerActivity explorer) {
        // Laying out first makes the RecyclerView add children for data bound since the last pass.
        // Only attached children are read, so rows outside the visible area are not counted.
        Screens.layout(explorer.getWindow().getDecorView());
        RecyclerView list = explorer.getCurrentPage().getRecyclerView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            // Children without a name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * The colour in the middle of the picture a row shows, 0 while it shows none.
     */
    private static int iconColor(FileExplorerActivity explorer, String name) {
        RecyclerView list = explorer.getCurrentPage().getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                // Only a BitmapDrawable is read. Any other drawable leaves the loop to continue
                // and finally return 0.
                Drawable d = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
                if (d instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    // getWidth() / 2 and getHeight() / 2 pick the centre, e.g. (32, 32) for a 64 ×
                    // 64 bitmap.
                    return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
                }
            }
        }
        // 0 is transparent black, which no test waits for, so a row without a bitmap keeps the
        // poll going.
        return 0;
    }

    private static List<String> sorted(List<String> list) {
        // Sorting a copy leaves the caller's list untouched and also works for fixed-size inputs
        // such as Arrays.asList.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }

    /**
     * Saves a file the way apps do through the media store (which then lists it): a row for the
     * name and folder, then the bytes into the file the store names. Returns that file.
     */
    private static File save(Uri collection, String folder, String name, String mime, byte[] bytes) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Audio rows also get IS_MUSIC = 1; both files on the music page are saved this way.
        if (mime.startsWith("audio/")) {
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        }
        // The returned row Uri is then queried for its DATA column, the absolute path the store
        // chose for the row, and the bytes are written there.
        Uri uri = resolver.insert(collection, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The folder may not exist yet, so it is created before the stream opens.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] png(int color) {
        // A 64 × 64 ARGB_8888 bitmap filled with one colour, so every pixel of the decoded picture
        // carries that colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, so decoding gives back the exact
        // colour.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Creates the parent folders and writes 100 zero bytes, giving every such file the same
     * non-empty size.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        return file;
    }
}
