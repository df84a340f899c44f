package de.brasabex.kassenbuch.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import de.brasabex.kassenbuch.database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Receipt photos live in the app's external "bilder" folder, their thumbnails under the same file
 * name in "thumbs".
 */
public class PicturesTools {

    private static final int THUMB_SIZE = 128;

    /**
     * Writes a small JPEG of the photo at thumb. Nothing is written when the photo can't be read.
     */
    public void saveThumb(Uri photo, Uri thumb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        // Decodes at the largest power of two below the photo's size that still covers the thumb.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE && options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath(), options);
        if (bitmap == null) {
            return;
        }
        Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE);
        try (FileOutputStream out = new FileOutputStream(thumb.getPath())) {
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the photo file and its thumbnail; a null photo removes nothing.
     */
    public void deleteFoto(Uri photo) {
        if (photo != null) {
            File file = new File(photo.getPath());
            file.delete();
            new File(ApplicationContextProvider.getContext().getExternalFilesDir("thumbs"), file.getName()).delete();
        }
    }

    /**
     * Removes the photos and thumbnails that no stored purchase refers to any more.
     */
    public void cleanFotoFolder() {
        Context ctx = ApplicationContextProvider.getContext();
        Set<String> used = new HashSet<>();
        SQLiteDatabase db = new DatabaseHelper(ctx).getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT fotouri FROM ausgaben WHERE fotouri IS NOT NULL AND fotouri != ''", null);
        while (cur.moveToNext()) {
            used.add(new File(Uri.parse(cur.getString(0)).getPath()).getName());
        }
        cur.close();
        db.close();
        for (String folder : new String[]{"bilder", "thumbs"}) {
            File dir = ctx.getExternalFilesDir(folder);
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!used.contains(file.getName())) {
                        file.delete();
                    }
                }
            }
        }
    }
}
