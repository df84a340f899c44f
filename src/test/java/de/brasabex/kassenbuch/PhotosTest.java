/*
 * Robolectric tests, with native graphics so images are really decoded, for the receipt photo on
 * the purchase and direct-payment screens. Setup mounts external storage and gives the journey one
 * traveller and a deposit of 100. camera plays the device: it takes the capture intent the screen
 * started for result, checks that the target file lies in the "bilder" folder, writes a real JPEG
 * there on success, then delivers the result. thumbOf names the matching file in "thumbs", and
 * shown reads the URI the image view holds. The tests follow a photo through saving, reopening,
 * viewing, deleting, conversion to a direct payment and folder cleanup.
 */
package de.brasabex.kassenbuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import de.brasabex.kassenbuch.activities.DirektzahlungActivity;
import de.brasabex.kassenbuch.activities.EinkaufActivity;
import de.brasabex.kassenbuch.classes.journey;
import de.brasabex.kassenbuch.classes.purchase;
import de.brasabex.kassenbuch.classes.traveller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Job 11: the receipt photo of a purchase and of a direct payment, with real image decoding. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTestBase {

    /**
     * The deposit of 100 is the till that the 500 Hotel purchase later exceeds, which is what
     * routes that purchase to a direct payment.
     */
    @Before
    public void storageAndTravellers() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        journey trip = new journey();
        new traveller(trip.getJourneyId(), "Anna");
        new de.brasabex.kassenbuch.classes.deposit().save(trip.getJourneyId(), 1L, 100, "x", "2026-01-01", false, "EUR", 1.0);
    }

    /** The camera is a device: this plays it, writing a picture where the app asked and answering. */
    private File camera(Activity screen, int result) throws IOException {
        // Must run right after the screen started the capture, since it takes the next activity
        // started for result. A different pending intent fails the action check.
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The app's own EXTRA_OUTPUT URI decides where the picture goes, so the test writes
        // exactly the file the app will look for.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        assertEquals(app().getExternalFilesDir("bilder"), photo.getParentFile());
        if (result == Activity.RESULT_OK) {
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Writes a real 640x480 JPEG so that native decoding can produce a thumbnail. That
                // is why thumbOf(photo).length() > 0 can hold after a shot.
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The result carries no data intent, as a camera that wrote to EXTRA_OUTPUT would. On
        // cancel no file is written, so the returned file must not exist.
        shadowOf(screen).receiveResult(shot, result, null);
        idle();
        return photo;
    }

    private File thumbOf(File photo) {
        return new File(app().getExternalFilesDir("thumbs"), photo.getName());
    }

    private Uri shown(Activity screen) {
        // Reads the image view's private mUri field by reflection, to see which URI it was given.
        return ReflectionHelpers.getField(screen.findViewById(R.id.iv_foto), "mUri");
    }

    @Test
    public void aPurchaseKeepsItsReceiptPhotoUntilItIsDeleted() throws IOException {
        EinkaufActivity screen = start(EinkaufActivity.class);
        // With no photo yet, tapping the image starts the camera, just as the take-photo menu item
        // does below.
        tap(screen, R.id.iv_foto);
        File cancelled = camera(screen, Activity.RESULT_CANCELED);
        assertFalse(cancelled.exists());

        menu(screen, R.id.menu_takephoto);
        File photo = camera(screen, Activity.RESULT_OK);
        assertTrue(thumbOf(photo).length() > 0);
        // The view shows the thumbnail, while the saved purchase keeps the full photo's URI.
        assertEquals(Uri.fromFile(thumbOf(photo)), shown(screen));

        type(screen, R.id.ek_edit_betrag, "12");
        type(screen, R.id.ek_edit_beschreibung, "Quittung");
        tap(screen, R.id.ek_button_ok);
        purchase saved = new journey().getPurchases().get(0);
        assertEquals(Uri.fromFile(photo), saved.getFoto());

        Intent edit = new Intent(app(), EinkaufActivity.class).putExtra("purchaseId", saved.getPurchaseId());
        screen = start(EinkaufActivity.class, edit);
        assertEquals(Uri.fromFile(thumbOf(photo)), shown(screen));
        // Once a photo exists, tapping the image opens the full picture in a viewer instead of the
        // camera.
        tap(screen, R.id.iv_foto);
        Intent view = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(photo), view.getData());

        // Deleting needs confirmation. It then removes both files, clears the stored URI and puts
        // the placeholder drawable back.
        menu(screen, R.id.menu_deletephoto);
        confirm();
        assertFalse(photo.exists());
        assertFalse(thumbOf(photo).exists());
        assertNull(new purchase(saved.getPurchaseId()).getFoto());
        assertEquals(R.drawable.photo, shadowOf(((ImageView) screen.findViewById(R.id.iv_foto)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDirectPaymentTakesAndDropsItsPhotoToo() throws IOException {
        DirektzahlungActivity screen = start(DirektzahlungActivity.class);
        menu(screen, R.id.dp_menu_takephoto);
        File photo = camera(screen, Activity.RESULT_OK);
        assertEquals(Uri.fromFile(thumbOf(photo)), shown(screen));
        tap(screen, R.id.iv_foto);
        assertEquals(Uri.fromFile(photo), nextStarted(screen).getData());

        menu(screen, R.id.dp_menu_deletephoto);
        confirm();
        assertFalse(photo.exists());
        assertFalse(thumbOf(photo).exists());

        // After the photo is deleted, tapping the image starts the camera again.
        tap(screen, R.id.iv_foto);
        File cancelled = camera(screen, Activity.RESULT_CANCELED);
        assertFalse(cancelled.exists());
    }

    @Test
    public void thePhotoGoesAlongWhenAPurchaseBecomesADirectPayment() throws IOException {
        EinkaufActivity screen = start(EinkaufActivity.class);
        menu(screen, R.id.menu_takephoto);
        File photo = camera(screen, Activity.RESULT_OK);
        type(screen, R.id.ek_edit_betrag, "500");
        type(screen, R.id.ek_edit_beschreibung, "Hotel");
        tap(screen, R.id.ek_button_ok);
        // The 500 exceeds the 100 deposited in setup, so saving asks what to do. Confirming leads
        // to the direct-payment screen, which carries the thumbnail along.
        confirm();
        DirektzahlungActivity direct = follow(screen, DirektzahlungActivity.class);
        assertEquals(Uri.fromFile(thumbOf(photo)), shown(direct));
        tap(direct, R.id.dz_button_ok);
        // Only paths are compared, so the stored URI and the file's path must agree on location.
        assertEquals(photo.getPath(), new journey().getPurchases().get(0).getFoto().getPath());
    }

    @Test
    public void cleaningKeepsOnlyPhotosThatAPurchaseRefersTo() throws IOException {
        File kept = new File(app().getExternalFilesDir("bilder"), "kept.jpg");
        File orphan = new File(app().getExternalFilesDir("thumbs"), "orphan.jpg");
        assertTrue(kept.createNewFile() && orphan.createNewFile());
        // A purchase refers to kept.jpg, while nothing refers to orphan.jpg in the thumbs folder.
        // Cleaning keeps the first and deletes the second.
        new purchase().save(new journey().getJourneyId(), 5, "Essen", "x", "2026-01-01", 0L, "EUR", 1.0, Uri.fromFile(kept));
        new de.brasabex.kassenbuch.utils.PicturesTools().cleanFotoFolder();
        assertTrue(kept.exists());
        assertFalse(orphan.exists());
    }
}
