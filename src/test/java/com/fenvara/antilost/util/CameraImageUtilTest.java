/*
 * Tests the image helpers behind the tag icon: CameraUtil's EXIF-orientation-to-degrees lookup,
 * its bitmap rotation and its picture saving, and ImageUtil's Uri-to-path and name-to-resource
 * lookups. Native graphics mode makes Bitmap produce real pixels and real JPEG files, which the
 * EXIF and rotation checks need. tearDown resets the singletons after each test.
 */
package com.fenvara.antilost.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules under J14: a photo's EXIF orientation to degrees and its rotation, Uri kinds to paths, images by name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraImageUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void pictureDegreeFollowsExifOrientation() throws Exception {
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A freshly compressed JPEG carries no orientation tag, so the first check expects 0.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(0, CameraUtil.getPictureDegree(Uri.fromFile(photo)));
        // Each pair is an EXIF orientation and the degrees expected for it; the loop rewrites the
        // tag in the same file each time.
        int[][] orientations = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270}};
        for (int[] orientation : orientations) {
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation[0]));
            exif.saveAttributes();
            assertEquals(orientation[1], CameraUtil.getPictureDegree(Uri.fromFile(photo)));
        }
        // A file that does not exist gives 0 rather than an exception.
        assertEquals(0, CameraUtil.getPictureDegree(Uri.fromFile(new File(context.getCacheDir(), "gone.jpg"))));
    }

    @Test
    public void rotateImageTurnsByTheAngle() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        Bitmap turned = CameraUtil.rotateImage(90, bitmap);
        // A 4×2 bitmap turned by 90 degrees comes back 2×4.
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        // An angle of 0 returns the very same bitmap, and a null bitmap gives null.
        assertSame(bitmap, CameraUtil.rotateImage(0, bitmap));
        assertNull(CameraUtil.rotateImage(90, null));
    }

    @Test
    public void realPathFromEachUriKind() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // savePicture gives back a content Uri, and resolving that Uri to a file must yield the
        // same bytes.
        Uri saved = CameraUtil.savePicture(jpeg, context);
        assertEquals("content", saved.getScheme());
        assertArrayEquals(jpeg, Files.readAllBytes(new File(ImageUtil.getRealPathFromUri(context, saved)).toPath()));
        // A file Uri resolves to its own path; a content Uri on the app's provider for a file that
        // does not exist, a web Uri and null all give null.
        assertEquals("/sdcard/a.jpg", ImageUtil.getRealPathFromUri(context, Uri.parse("file:///sdcard/a.jpg")));
        assertNull(ImageUtil.getRealPathFromUri(context, Uri.parse("content://com.fenvara.antilost.picture.download/external_files/none.jpg")));
        assertNull(ImageUtil.getRealPathFromUri(context, Uri.parse("https://example.com/a.jpg")));
        assertNull(ImageUtil.getRealPathFromUri(context, null));
    }

    @Test
    public void imagesByNameAndUnknownNames() {
        // getImages maps a mipmap name to its resource id; a name that matches no resource, such
        // as a file Uri string, gives 0.
        assertEquals(R.mipmap.device_icon, ImageUtil.getImages("device_icon"));
        assertEquals(0, ImageUtil.getImages("no_such_icon"));
        assertEquals(0, ImageUtil.getImages("file:///sdcard/icon.jpg"));
        assertEquals(0, ImageUtil.getImages(""));
    }
}
