/*
 * Stores member profile pictures as PNG files named by member id in an app-private directory named
 * profilePics, and checks for, reads and clears them. Each method looks the directory up again
 * from the application context, so nothing is held open between calls.
 */
package com.dalrador.imerando.ui.view.components;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfilePicCache {

    private static final String TAG = "ProfilePicCache";
    private Context context;

    public ProfilePicCache(Context context) {
        this.context = context;
    }

    public boolean hasPicture(String memberId) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("profilePics", Context.MODE_PRIVATE);
        return (new File(directory.getPath(), memberId + ".png")).exists();
    }

    /**
     * Returns null when the file cannot be opened, for example when no picture was saved, and that
     * error is only logged; decoding data that is not an image also yields null.
     */
    public Bitmap loadPicture(String memberId) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("profilePics", Context.MODE_PRIVATE);
        Bitmap bitmap = null;
        try {
            File f = new File(directory.getPath(), memberId + ".png");
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
        return bitmap;
    }

    /**
     * Replaces any earlier picture for the member. The returned path is the directory, not the
     * file, and it is returned even when the write failed and was only logged.
     */
    public String savePicture(String memberId, Bitmap pic) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("profilePics", Context.MODE_PRIVATE);
        File myPath = new File(directory, memberId + ".png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            // PNG is lossless, so the quality value 100 has no effect.
            pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Deletes every file in the directory, whatever its name or type.
     */
    public void clearPictures() {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("profilePics", Context.MODE_PRIVATE);
        File[] files = directory.listFiles();
        for (File f : files) {
            f.delete();
        }
    }
}
