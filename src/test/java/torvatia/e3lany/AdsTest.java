/*
 * Drives the signed-in profile, the my-ads list, the add-an-ad form and EditproductActivity under
 * Robolectric. Each result is checked on screen and in StubServer.state(), whose "products" array
 * the app's requests change. Every test calls signIn before opening a screen. Each helper that
 * opens a screen builds a new HomeActivity and stores it in home, so later started-activity checks
 * refer to the latest one. photo fakes the add-photo round trip: a tap opens a dialog, a button
 * starts a request for a result, and the test answers it with an Intent built by camera, picture
 * or ClipData.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvatia.e3lany.ProductsTest.pick;
import static torvatia.e3lany.ProductsTest.row;
import static torvatia.e3lany.ProductsTest.text;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;
import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Activity.EditproductActivity;
import torvatia.e3lany.Activity.HomeActivity;

public class AdsTest extends TestSupport {
    /**
     * Replaced on every open call, so it names the HomeActivity built last.
     */
    private HomeActivity home;

    /** Signed-in HomeActivity with the drawer row tapped; returns the fragment's view. */
    private View open(int row) {
        // Country "1" is picked before the activity is built, on every call, even when a country
        // was already chosen.
        pickCountry("1");
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(row).performClick();
        // Idling the main looper runs the work the click posted, such as a fragment transaction,
        // before R.id.fram is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The returned view is the root of whatever fragment now sits in R.id.fram, which the
        // tests search with findViewById.
        return home.getSupportFragmentManager().findFragmentById(R.id.fram).getView();
    }

    /**
     * Opens the profile in a fresh HomeActivity, taps its my-ads button and returns the list once
     * it holds exactly count items. For example, 3 is the signed-in user's ads, and 4 after one is
     * added.
     */
    private RecyclerView myAds(int count) {
        View profile = open(R.id.profile);
        profile.findViewById(R.id.myads).performClick();
        RecyclerView list = profile.findViewById(R.id.list);
        // The second condition keeps the wait going until row returns a view for position 0, which
        // the assertions that follow read.
        waitFor(() -> list.getAdapter().getItemCount() == count && row(list, 0) != null);
        return list;
    }

    /** The add-an-ad form, opened with the header's add button. */
    private View addForm() {
        open(R.id.profile);
        // The add button is found through home rather than the fragment's view; the idle then lets
        // the form replace the profile in R.id.fram.
        home.findViewById(R.id.addproduct).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fram).getView();
    }

    /** A gallery picture: a content Uri whose stream is one of the stub server's PNGs. */
    static Uri picture(String name) throws Exception {
        // The path ends with the file name, so each picture gets its own Uri and its own stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // The path is resolved against the working directory, which must contain
        // stubs/server/storage with the named file, or readAllBytes throws.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/storage/" + name));
        // registerInputStream makes the shadow content resolver hand this stream out for the Uri;
        // a ByteArrayInputStream can be read through once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        return uri;
    }

    /** Taps the add-photo card, then the dialog's button, and answers the started request with result (null: cancelled). */
    static void photo(Activity host, View addimage, int button, Intent result) {
        addimage.performClick();
        // Assumes the card tap opened an alert dialog; with none, getLatestAlertDialog gives null
        // and getButton fails.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Lets the button's click handler run and start its request before the shadow is asked for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Only the positive, camera button has its request code checked. receiveResult finds the
        // code from the started intent, so the gallery answer reaches the right request without
        // checking its code here.
        if (button == DialogInterface.BUTTON_POSITIVE) assertEquals(100, started.requestCode);
        // A null result is answered as RESULT_CANCELED with no data, as aClosedCameraAddsNoPhoto
        // needs; any other Intent comes back as RESULT_OK.
        shadowOf(host).receiveResult(started.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    static Intent camera() {
        // A camera answer carries a Bitmap under the "data" extra; 40 by 30 is a small ARGB image
        // for the form to add.
        return new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    static String field(View form, int id) {
        // Also reads EditText fields, since EditText extends TextView.
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    static JsonObject newest() {
        com.google.gson.JsonArray all = StubServer.state().getAsJsonArray("products");
        // Taken as the ad just added, read right after the add succeeds; on an empty array get(-1)
        // throws.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    @Test
    public void profileShowsTheSessionAndMyAdsCanBeOpenedEditedAndDeleted() {
        signIn();
        View profile = open(R.id.profile);
        assertEquals("+200100000001", field(profile, R.id.phone));
        assertEquals("client@example.com", field(profile, R.id.email));
        assertEquals("Cairo", field(profile, R.id.address));
        // myAds builds a second HomeActivity; from here home is that one, and the profile view
        // above belongs to the first.
        RecyclerView list = myAds(3);
        assertEquals("Samsung Galaxy S21", text(list, 0, R.id.adsname));
        assertEquals("Apartment in Nasr City", text(list, 1, R.id.adsname));
        // getNextStartedActivity removes the preview start from the queue, so the edit check below
        // sees only the next one.
        row(list, 0).findViewById(R.id.card).performClick();
        assertEquals(DetailsproductActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(list, 0).findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditproductActivity.class.getName(), edit.getComponent().getClassName());
        // Ad 28 is the first row of this user's ads, and the edit screen is given its id.
        assertEquals(28, edit.getIntExtra("id", 0));
        row(list, 0).findViewById(R.id.delete).performClick();
        // After the delete, the list drops from 3 to 2 items and product(28) no longer finds it in
        // the state.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Your ad has been deleted", ShadowToast.getTextOfLatestToast());
        assertNull(DetailsTest.product(28));
    }

    @Test
    public void editScreenIsPrefilledAndSavesTheUpdate() throws Exception {
        signIn();
        // Opens the edit screen for ad 28 with a null name extra; the form fills itself from the
        // server.
        EditproductActivity a = DetailsTest.open(EditproductActivity.class, 28, null);
        View form = a.findViewById(android.R.id.content);
        RecyclerView photos = a.findViewById(R.id.photos);
        // Waits for both the title and the one stored photo before reading the other fields.
        waitFor(() -> "Samsung Galaxy S21".equals(field(form, R.id.adsname)) && photos.getChildCount() == 1);
        assertEquals("Electronics", field(form, R.id.txtcatogary));
        assertEquals("Mobiles", field(form, R.id.txtsubcatogary));
        assertEquals("Samsung", field(form, R.id.txtsubsubcatogary));
        assertEquals("Giza", field(form, R.id.txtcity));
        assertEquals("15000", field(form, R.id.price));
        // Location is shown as latitude and longitude joined by ", ", here 30.05 and 31.25.
        assertEquals("30.05, 31.25", field(form, R.id.txtaddress));

        // The negative button is the gallery; the picked picture joins the one already there,
        // giving 2.
        photo(a, a.findViewById(R.id.addimage), DialogInterface.BUTTON_NEGATIVE, new Intent().setData(picture("phone2.png")));
        assertEquals(2, photos.getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.adsname)).setText("Samsung Galaxy S21 Ultra");
        a.findViewById(R.id.addproduct).performClick();
        waitFor(() -> "Your ad has been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Samsung Galaxy S21 Ultra", DetailsTest.product(28).get("title").getAsString());
        // The stored product ends with 2 images: the one it had and the one picked above.
        assertEquals(2, DetailsTest.product(28).getAsJsonArray("images").size());
        // The saved screen is left for a fresh home screen, as after adding an ad.
        Intent fresh = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, fresh.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyAdFormShowsEveryCheckAndSendsNothing() {
        signIn();
        View form = addForm();
        // Sub-category pickers check their parent first. With no category chosen, the sub-category
        // tap shows select_catogary, and the next level's tap shows select_subcatogary.
        form.findViewById(R.id.subcatogary).performClick();
        assertEquals(home.getString(R.string.select_catogary), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.subcatogary1).performClick();
        assertEquals(home.getString(R.string.select_subcatogary), ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes showedToast below count only those shown by the submit tap.
        ShadowToast.reset();
        form.findViewById(R.id.addproduct).performClick();
        // One submit shows all four messages rather than stopping at the first.
        for (int s : new int[]{R.string.select_photo, R.string.select_catogary, R.string.select_subcatogary, R.string.select_loc})
            assertTrue(ShadowToast.showedToast(home.getString(s)));
        // Each empty text field gets the required error from the same tap.
        for (int f : new int[]{R.id.price, R.id.adsname, R.id.adsdes, R.id.phone})
            assertEquals(home.getString(R.string.required), ((EditText) form.findViewById(f)).getError().toString());
        // Any work posted by the tap runs here, yet the products array keeps its 32 entries.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, StubServer.state().getAsJsonArray("products").size());
    }

    @Test
    public void anAdWithPickersPhotosAndPlaceIsAddedAndListedInMyAds() throws Exception {
        signIn();
        // Granted up front, so the dialog's buttons lead straight to the requests photo answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View form = addForm();
        // pick returns the picker's options joined by commas and chooses the given index. Index 2
        // is Electronics, then Mobiles at 0, Apple at 1 and Cairo at 0.
        assertEquals("Cars,Real estate,Electronics,Furniture", pick(form.findViewById(R.id.catogary), 2));
        assertEquals("Mobiles,Laptops", pick(form.findViewById(R.id.subcatogary), 0));
        assertEquals("Samsung,Apple", pick(form.findViewById(R.id.subcatogary1), 1));
        assertEquals("Cairo,Giza", pick(form.findViewById(R.id.city), 0));
        // Each pick writes its chosen name into the matching label.
        assertEquals("Electronics Mobiles Apple Cairo", field(form, R.id.txtcatogary) + " " + field(form, R.id.txtsubcatogary)
                + " " + field(form, R.id.txtsubsubcatogary) + " " + field(form, R.id.txtcity));

        View addimage = form.findViewById(R.id.addimage);
        // One camera bitmap, one gallery picture and two pictures in one ClipData make 4 photos.
        photo(home, addimage, DialogInterface.BUTTON_POSITIVE, camera());
        photo(home, addimage, DialogInterface.BUTTON_NEGATIVE, new Intent().setData(picture("phone1.png")));
        // newRawUri makes the first item from phone2.png, and addItem appends laptop1.png, so one
        // gallery answer brings two pictures.
        ClipData two = ClipData.newRawUri("", picture("phone2.png"));
        two.addItem(new ClipData.Item(picture("laptop1.png")));
        Intent several = new Intent();
        several.setClipData(two);
        photo(home, addimage, DialogInterface.BUTTON_NEGATIVE, several);
        assertEquals(4, ((RecyclerView) form.findViewById(R.id.photos)).getAdapter().getItemCount());

        form.findViewById(R.id.address).performClick();
        // The address tap starts the place picker for a result; the answer carries only latitude
        // and longitude extras.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 30.1).putExtra(PlacePicker.EXTRA_LONGITUDE, 31.3));
        // Shown in the same "lat, lng" form as the edit screen.
        assertEquals("30.1, 31.3", field(form, R.id.txtaddress));

        EditText price = form.findViewById(R.id.price);
        // 12.5 is not refused at once: the error only appears after waiting, with the wording
        // checked below.
        price.setText("12.5");
        ((EditText) form.findViewById(R.id.adsname)).setText("iPhone 12 mini");
        ((EditText) form.findViewById(R.id.adsdes)).setText("Blue, 128 GB");
        ((EditText) form.findViewById(R.id.phone)).setText("0100000001");
        form.findViewById(R.id.addproduct).performClick();
        waitFor(() -> price.getError() != null);
        assertEquals("The price must be an integer.", price.getError().toString());
        price.setText("9000");
        form.findViewById(R.id.addproduct).performClick();
        waitFor(() -> "Your ad has been added".equals(ShadowToast.getTextOfLatestToast()));
        // After adding, a new HomeActivity is started with the task cleared and the old one
        // finishes, as the edit screen does after saving.
        Intent fresh = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, fresh.getFlags());
        assertTrue(home.isFinishing());
        JsonObject ad = newest();
        assertEquals("iPhone 12 mini", ad.get("title").getAsString());
        // The ad is filed under the deepest pick, Apple, whose id is 312, and Cairo is city 1.
        assertEquals(312, ad.get("sub_category_id").getAsInt());
        assertEquals(1, ad.get("city_id").getAsInt());
        assertEquals("30.1", ad.get("latitude").getAsString());
        assertEquals(4, ad.getAsJsonArray("images").size());

        // myAds builds yet another HomeActivity; the new ad is first of the user's 4.
        assertEquals("iPhone 12 mini", text(myAds(4), 0, R.id.adsname));
    }

    @Test
    public void leavingTheAdFormWhileItsPickersLoadShowsNoDialog() {
        signIn();
        // Both the category and the city picker are checked, each on a freshly built form.
        for (int picker : new int[]{R.id.catogary, R.id.city}) {
            View form = addForm();
            // May be null if no dialog was shown yet; assertSame still compares it.
            android.app.Dialog before = ShadowDialog.getLatestDialog();
            form.findViewById(picker).performClick();
            // Leaves the form at once, while the picker's options are still loading.
            home.getSupportFragmentManager().popBackStackImmediate();
            // Gives the pending load 1.5 s of wall-clock time; a dialog opened after the form is
            // gone would change the latest dialog.
            long answered = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > answered);
            assertSame(before, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void aClosedCameraAddsNoPhoto() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View form = addForm();
        // A null result answers the capture as cancelled: the form shows camera_closed and adds no
        // photo.
        photo(home, form.findViewById(R.id.addimage), DialogInterface.BUTTON_POSITIVE, null);
        assertEquals(home.getString(R.string.camera_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) form.findViewById(R.id.photos)).getAdapter().getItemCount());
    }

    @Test
    public void anEndedSessionGetsTheServersMessageInsteadOfMyAds() {
        signIn();
        // Resetting the stub after signIn leaves the app with a session the server answers with
        // "Unauthenticated.", which is shown as a toast while the list stays empty.
        StubServer.reset();
        View profile = open(R.id.profile);
        profile.findViewById(R.id.myads).performClick();
        waitFor(() -> "Unauthenticated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) profile.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
