/*
 * Exercises the product preview (DetailsproductActivity), the full product page
 * (Detailsproduct1Activity), offer details and APIModel.handleFailure against the stub server,
 * some tests signed in and some as a guest. open builds each screen with the item's id and name as
 * extras. Each screen loads its own data and is read once a view shows the load finished: a filled
 * pager, a visible R.id.lin or a hidden progress bar. Server effects are checked through product
 * and isFavourite, which read StubServer.state().
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torvatia.e3lany.ProductsTest.shows;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;
import torvatia.e3lany.Activity.DetailsmessageActivity;
import torvatia.e3lany.Activity.DetailsofferActivity;
import torvatia.e3lany.Activity.Detailsproduct1Activity;
import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Activity.LoginActivity;
import torvatia.e3lany.Api.APIModel;

public class DetailsTest extends TestSupport {

    /**
     * Builds, creates, starts and resumes the activity; name may be null, as for the offer and
     * edit screens.
     */
    static <T extends Activity> T open(Class<T> type, int id, String name) {
        Intent intent = new Intent(context(), type).putExtra("id", id).putExtra("name", name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int pages(Activity a, int pager) {
        return ((ViewPager) a.findViewById(pager)).getAdapter().getCount();
    }

    /**
     * A linear search that returns null when no product has the id, which is how a deleted ad is
     * checked.
     */
    static JsonObject product(int id) {
        for (com.google.gson.JsonElement e : StubServer.state().getAsJsonArray("products"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static boolean isFavourite(int product) {
        // Searches the serialized favorites text rather than parsing it. The closing brace makes
        // the id exact: for product 2 it looks for "product_id":2}, which an entry ending
        // "product_id":20} does not contain. It relies on product_id being the last key of an
        // entry and on no spaces around the colon.
        return StubServer.state().getAsJsonArray("favorites").toString().contains("\"product_id\":" + product + "}");
    }

    @Test
    public void previewShowsTheProductAndSharesIt() {
        signIn();
        DetailsproductActivity a = open(DetailsproductActivity.class, 20, "Hyundai Elantra 2020");
        // Two pager pages show the product has loaded.
        waitFor(() -> pages(a, R.id.pager) == 2);
        assertEquals("Hyundai Elantra 2020", text(a, R.id.title));
        assertEquals("Hyundai Elantra 2020", text(a, R.id.adsname));
        // client_id reaches the server, so the user's favourite shows as one.
        ImageView fav = a.findViewById(R.id.fav);
        // ic_favorite1 is the favourite icon and ic_fav1 the plain one.
        assertTrue(shows(fav, R.drawable.ic_favorite1));
        fav.performClick();
        waitFor(() -> shows(fav, R.drawable.ic_fav1));
        // The first tap removes product 20 from the stored favourites.
        assertFalse(isFavourite(20));
        // A second tap adds it back: the page follows its own toggle.
        fav.performClick();
        waitFor(() -> shows(fav, R.drawable.ic_favorite1));
        assertTrue(isFavourite(20));

        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share goes through a chooser that wraps the real intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the name, a newline, then the description.
        assertEquals("Hyundai Elantra 2020\n" + product(20).get("description").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.next).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Detailsproduct1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(20, next.getIntExtra("id", 0));
    }

    @Test
    public void fullPageShowsPriceMapAndOffersCallMessageFavouriteReport() {
        signIn();
        Detailsproduct1Activity a = open(Detailsproduct1Activity.class, 5, "Hyundai Elantra 2005");
        // R.id.lin turns visible once the product has loaded.
        waitFor(() -> a.findViewById(R.id.lin).getVisibility() == View.VISIBLE);
        assertEquals("125000 EGP", text(a, R.id.adsprice));
        assertEquals(product(5).get("description").getAsString(), text(a, R.id.des));
        assertEquals(2, pages(a, R.id.pager));
        // One marker at the product's location, with the camera centred there at zoom 12.
        assertEquals(1, a.mMap.getMarkers().size());
        LatLng at = a.mMap.getMarkers().get(0).getPosition();
        assertEquals(30.05, at.latitude, 1e-9);
        assertEquals(31.25, at.longitude, 1e-9);
        assertEquals(30.05, a.mMap.getCameraTarget().latitude, 1e-9);
        assertEquals(12f, a.mMap.getCameraZoom(), 0);

        a.findViewById(R.id.share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hyundai Elantra 2005\n" + product(5).get("description").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // A dial intent, not a call, with user 2's number.
        assertEquals("tel:0100000002", call.getDataString());

        a.findViewById(R.id.sendmessage).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsmessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("id", 0));
        assertEquals("Mona Samir", chat.getStringExtra("name"));
        assertEquals("avatar2.png", chat.getStringExtra("img"));

        ImageView fav = a.findViewById(R.id.fav);
        // Product 5 starts as no favourite, and one tap adds it.
        assertTrue(shows(fav, R.drawable.ic_fav1));
        fav.performClick();
        waitFor(() -> shows(fav, R.drawable.ic_favorite1));
        assertTrue(isFavourite(5));

        a.findViewById(R.id.alert).performClick();
        waitFor(() -> "Report received".equals(ShadowToast.getTextOfLatestToast()));
        // The report reaches the stub and sets product 5's report count to 1.
        assertEquals(1, product(5).get("reports").getAsInt());
    }

    @Test
    public void theOwnerSeesNoCallOrMessage() {
        signIn();
        // Product 26 belongs to the signed-in user.
        Detailsproduct1Activity a = open(Detailsproduct1Activity.class, 26, "Jeep Cherokee 2018");
        waitFor(() -> a.findViewById(R.id.lin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.call).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sendmessage).getVisibility());
        // The owner cannot favourite or report: those buttons are disabled rather than hidden.
        assertFalse(a.findViewById(R.id.fav).isEnabled());
        assertFalse(a.findViewById(R.id.alert).isEnabled());
    }

    @Test
    public void aGuestIsAskedToLogInToFavouriteOrReport() {
        // No signIn: the page still loads for a guest.
        Detailsproduct1Activity a = open(Detailsproduct1Activity.class, 20, "Hyundai Elantra 2020");
        waitFor(() -> a.findViewById(R.id.lin).getVisibility() == View.VISIBLE);
        assertTrue(shows((ImageView) a.findViewById(R.id.fav), R.drawable.ic_fav1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.call).getVisibility());
        for (int id : new int[]{R.id.fav, R.id.alert}) {
            a.findViewById(id).performClick();
            // Each tap shows plz_login and opens LoginActivity instead of sending a request, so
            // product 20's report count stays 0.
            assertEquals(a.getString(R.string.plz_login), ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(0, product(20).get("reports").getAsInt());
    }

    @Test
    public void offerDetailsCountTheViewAndALike() {
        signIn();
        DetailsofferActivity a = open(DetailsofferActivity.class, 1, null);
        waitFor(() -> "Car service offer 1".equals(text(a, R.id.name)));
        // The screen shows 11 views and 1 like; a tap on linlike raises likes to 2 on screen and
        // in the first stored offer.
        assertEquals("11", text(a, R.id.view));
        assertEquals("1", text(a, R.id.like));
        assertEquals(1, pages(a, R.id.img));
        a.findViewById(R.id.linlike).performClick();
        waitFor(() -> "2".equals(text(a, R.id.like)));
        assertEquals(2, StubServer.state().getAsJsonArray("offers").get(0).getAsJsonObject().get("likes").getAsInt());
    }

    @Test
    public void anUnknownProductShowsTheServersMessage() {
        // Id 999 matches no product.
        DetailsproductActivity a = open(DetailsproductActivity.class, 999, "Gone");
        waitFor(() -> "Product not found".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress bar is hidden and the pager stays empty.
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertEquals(0, pages(a, R.id.pager));
    }

    @Test
    public void favouriteAndShareWaitForTheProduct() {
        signIn();
        // Runs the same check on both product screens.
        for (Class<? extends Activity> type : Arrays.asList(DetailsproductActivity.class, Detailsproduct1Activity.class)) {
            Activity a = open(type, 999, "Gone");
            waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
            a.findViewById(R.id.fav).performClick();
            a.findViewById(R.id.share).performClick();
            // With no product loaded, neither tap starts an activity: no share chooser and no
            // login screen.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void anErrorBodyWithoutAMessageStillShowsAToast() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty body with UNAUTHORIZE still shows a toast, with empty text.
        APIModel.handleFailure(a, APIModel.UNAUTHORIZE, "", null);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // A body with a "msg" field has that text shown.
        APIModel.handleFailure(a, APIModel.BAD_REQUEST, "{\"msg\":\"Bad request\"}", null);
        assertEquals("Bad request", ShadowToast.getTextOfLatestToast());
    }
}
