/*
 * Robolectric tests that drive the home activity against the stub server: choosing a country,
 * categories, brands, search, favourites, offers, packages, recreation and back navigation. The
 * helpers feed one another. open builds a HomeActivity into the home field and may tap a drawer
 * row. view finds an id in the screen shown in R.id.fram. list waits until a RecyclerView holds an
 * exact item count, cell scrolls until a row is laid out, and tap clicks that row and returns the
 * intent it started. Most tests call pickCountry before open, so the first-run country dialog
 * stays away.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import torvatia.e3lany.Activity.DetailsofferActivity;
import torvatia.e3lany.Activity.DetailsproductActivity;
import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Activity.SearchActivity;
import torvatia.e3lany.Fragment.AboutusFragment;
import torvatia.e3lany.Fragment.OffersFragment;
import torvatia.e3lany.Helper.Gdata;

public class HomeTest extends TestSupport {
    /**
     * Set by open or directly by a test; tap reads started activities from this field, so it must
     * be the activity whose row is tapped.
     */
    private HomeActivity home;

    /**
     * A drawerRow of 0 means no row is tapped; any other value is a view id clicked once setup has
     * finished.
     */
    private void open(Intent intent, int drawerRow) {
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        if (drawerRow != 0) home.findViewById(drawerRow).performClick();
    }

    /** A view of the screen shown in R.id.fram. */
    private <T extends View> T view(Activity a, int id) {
        // For HomeActivity the search runs inside the fragment's view at R.id.fram, so ids that
        // the header also uses resolve to the screen's own view; other activities search their
        // whole window.
        return a instanceof HomeActivity
                ? ((HomeActivity) a).getSupportFragmentManager().findFragmentById(R.id.fram).getView().findViewById(id)
                : a.findViewById(id);
    }

    private RecyclerView list(Activity a, int id, int count) {
        // The count must match exactly, so list(home, R.id.list, 12) keeps waiting while a first
        // page of 10 grows to 12; a count never reached fails after waitFor's 10 s.
        waitFor(() -> view(a, id) != null && ((RecyclerView) view(a, id)).getAdapter().getItemCount() == count);
        return view(a, id);
    }

    private View cell(RecyclerView rv, int pos) {
        // scrollToPosition only asks for a layout, and the holder exists only after the looper
        // runs, hence the wait below.
        rv.scrollToPosition(pos);
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private String text(RecyclerView rv, int pos, int id) {
        return ((TextView) cell(rv, pos).findViewById(id)).getText().toString();
    }

    private Intent tap(RecyclerView rv, int pos) {
        cell(rv, pos).performClick();
        // Null when the click started nothing; each call consumes the intent it returns, so later
        // calls see only later starts.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksACountryThenShowsItsHome() {
        // No country is saved yet, so the home screen opens the country picker.
        open(new Intent(), 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView countries = dialog.findViewById(R.id.list);
        assertEquals("Saudi Arabia", countries.getAdapter().getItem(1));
        // Picking row 1 closes the dialog and stores id "2" with its image in Gdata, after which
        // home loads that country's 3 brands, 4 categories and 2 slider pages.
        countries.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("2", Gdata.Country_id);
        assertEquals("sa.png", Gdata.Country_img);
        RecyclerView brands = list(home, R.id.brands, 3);
        assertEquals("Jameel Motors", text(brands, 2, R.id.name));
        list(home, R.id.catogary, 4);
        assertEquals(2, ((ViewPager) view(home, R.id.slider)).getAdapter().getCount());
    }

    @Test
    public void categoryShowsSubCategoriesThatOpenTheirProducts() {
        pickCountry("1");
        open(new Intent(), 0);
        // The country chosen beforehand means no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
        // Tapping the first category swaps the screen for its 2 sub-categories instead of starting
        // an activity.
        tap(list(home, R.id.catogary, 4), 0);
        RecyclerView sub = list(home, R.id.sub, 2);
        assertEquals("SUVs", text(sub, 1, R.id.name));
        // A sub-category row starts HomeActivity again with a pro extra, cat_id 1 and subcat_id
        // 11; opening that intent shows Sedans with a first page of 10 products.
        Intent pro = tap(sub, 0);
        assertTrue(pro.hasExtra("pro"));
        assertEquals(1, pro.getIntExtra("cat_id", 0));
        assertEquals(11, pro.getIntExtra("subcat_id", 0));
        open(pro, 0);
        assertEquals("Sedans", home.title.getText().toString());
        list(home, R.id.list, 10);
    }

    @Test
    public void brandOpensItsProducts() {
        pickCountry("1");
        open(new Intent(), 0);
        // Brand 1 is Toyota; each of its 9 products has a name starting with Toyota.
        Intent pro = tap(list(home, R.id.brands, 3), 0);
        assertEquals(1, pro.getIntExtra("brand_id", 0));
        open(pro, 0);
        assertEquals("Toyota", home.title.getText().toString());
        RecyclerView products = list(home, R.id.list, 9);
        for (int i = 0; i < 9; i++) assertTrue(text(products, i, R.id.adsname).startsWith("Toyota"));
    }

    /**
     * With a count of 0, list waits for an empty adapter, which also covers a search that finds
     * nothing.
     */
    private RecyclerView search(SearchActivity s, String query, int count) {
        ((EditText) s.findViewById(R.id.search)).setText(query);
        s.findViewById(R.id.searchbtn).performClick();
        return list(s, R.id.list, count);
    }

    @Test
    public void searchShowsMatchesOfTheCountry() {
        pickCountry("1");
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A query of spaces counts as empty: the field gets the required error and the progress
        // view stays hidden.
        search(s, "  ", 0);
        assertEquals(s.getString(R.string.required), ((EditText) s.findViewById(R.id.search)).getError().toString());
        assertEquals(View.GONE, s.findViewById(R.id.progress).getVisibility());
        // Results come in pages: 10 at first, 20 once row 9 is shown, then 25 once row 19 is
        // shown, which puts 5 rows on the last page.
        RecyclerView found = search(s, "clean", 10);
        found.scrollToPosition(9);
        waitFor(() -> found.getAdapter().getItemCount() == 20);
        found.scrollToPosition(19);
        waitFor(() -> found.getAdapter().getItemCount() == 25);
        assertEquals("Toyota Corolla 2025", text(search(s, "corolla", 9), 0, R.id.adsname));
        search(s, "no such thing", 0);
    }

    private boolean isFavorite(int product) {
        // Matches on the favorites JSON text, so it finds a product only when product_id is the
        // last key of its entry.
        return StubServer.state().getAsJsonArray("favorites").toString().contains("\"product_id\":" + product + "}");
    }

    private void toggleFavorite(Intent details, int product, boolean expected) {
        Activity d = Robolectric.buildActivity(DetailsproductActivity.class, details).setup().get();
        // The fav button is clicked only once the details have loaded, then the wait lasts until
        // the server state matches expected.
        waitFor(() -> d.findViewById(R.id.progress).getVisibility() == View.GONE);
        d.findViewById(R.id.fav).performClick();
        waitFor(() -> isFavorite(product) == expected);
    }

    @Test
    public void favouritesListWhatWasAddedAndDropsWhatWasRemoved() {
        pickCountry("1");
        signIn();
        toggleFavorite(new Intent().putExtra("id", 26), 26, true);
        // The controller is kept so the home screen can be paused and resumed around the change
        // made in the details screen.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        home = c.get();
        home.findViewById(R.id.favBtn).performClick();
        RecyclerView favs = list(home, R.id.list, 2);
        // The two favourites can come back in either order, so the row is chosen by its name.
        int jeep = text(favs, 0, R.id.adsname).startsWith("Jeep") ? 0 : 1;
        Intent details = tap(favs, jeep);
        assertEquals(26, details.getIntExtra("id", 0));
        // Pausing home while details removes product 26 and resuming it afterwards makes the list
        // reload to its single remaining entry.
        c.pause();
        toggleFavorite(details, 26, false);
        c.resume();
        assertEquals("Hyundai Elantra 2020", text(list(home, R.id.list, 1), 0, R.id.adsname));
    }

    @Test
    public void offersOfACategoryPageAndOpenTheirDetails() {
        pickCountry("1");
        open(new Intent(), R.id.offers);
        tap(list(home, R.id.catogary, 4), 0);
        // Showing the last of the first 10 offers loads the next page, which brings the list to
        // 12.
        cell(list(home, R.id.list, 10), 9);
        RecyclerView offers = list(home, R.id.list, 12);
        // The last offer row opens DetailsofferActivity for offer id 1.
        Intent details = tap(offers, 11);
        assertEquals(DetailsofferActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("id", 0));
        // Choosing the second category restarts the list with that category's 3 offers.
        tap(list(home, R.id.catogary, 4), 1);
        list(home, R.id.list, 3);
    }

    @Test
    public void offerNotificationOpensThatOfferOnce() {
        pickCountry("1");
        // An offer extra with id 5 makes home start the offer's details at once.
        open(new Intent().putExtra("offer", "").putExtra("id", 5), 0);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsofferActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(5, details.getIntExtra("id", 0));
        home.findViewById(R.id.homeBtn).performClick();
        home.findViewById(R.id.offers).performClick();
        list(home, R.id.catogary, 4);
        // Returning to the offers screen later starts nothing, so the notification's offer opens
        // only once.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void packagesListTheirTerms() {
        pickCountry("1");
        open(new Intent(), R.id.boostAdsBtn);
        RecyclerView packages = list(home, R.id.list, 3);
        assertEquals("Basic", text(packages, 0, R.id.name));
        // Each package row prefixes its values with a label, e.g. "Price: 50" and "Days: 7".
        assertEquals("Price: 50", text(packages, 0, R.id.price));
        assertEquals("Days: 7", text(packages, 0, R.id.days));
        assertEquals("Normal ads: 10", text(packages, 0, R.id.normal));
    }

    @Test
    public void homeReloadsForACountryChosenElsewhere() {
        pickCountry("1");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        home = c.get();
        assertEquals("Samsung", text(list(home, R.id.brands, 3), 2, R.id.name));
        assertEquals(View.VISIBLE, home.addproduct.getVisibility());
        // The country is changed outside the home screen; pause and resume make home reload, so
        // the third brand turns from Samsung to Jameel Motors.
        Gdata.setCountry(home, "2", "sa.png");
        c.pause().resume();
        waitFor(() -> text(view(home, R.id.brands), 2, R.id.name).equals("Jameel Motors"));
    }

    @Test
    public void offersPagingStopsAfterTheLastPage() {
        pickCountry("1");
        open(new Intent(), R.id.offers);
        tap(list(home, R.id.catogary, 4), 0);
        cell(list(home, R.id.list, 10), 9);
        for (int i = 0; i < 2; i++) {
            // Scrolling to the top first means the next scroll to row 11 moves the list again and
            // can ask for another page.
            cell(list(home, R.id.list, 12), 0);
            cell(view(home, R.id.list), 11);
            waitFor(() -> view(home, R.id.progress).getVisibility() == View.GONE);
        }
        // After two more scrolls to the end, page is still 3 and the list still holds 12 rows, so
        // no further page was requested.
        assertEquals(3, ((OffersFragment) home.getSupportFragmentManager().findFragmentById(R.id.fram)).page);
        assertEquals(12, ((RecyclerView) view(home, R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void searchBySignedInUserShowsTheirFavourites() {
        pickCountry("1");
        signIn();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // For a signed-in client, a seed favourite (Elantra 2020) shows the filled heart in the
        // search results.
        ImageView fav = cell(search(s, "elantra 2020", 1), 0).findViewById(R.id.fav);
        assertEquals(R.drawable.ic_favorite, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecreatedHomeKeepsTheOpenScreen() {
        pickCountry("1");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("offer", "")).setup();
        c.get().findViewById(R.id.aboutUsBtn).performClick();
        waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.fram) instanceof AboutusFragment);
        // After recreation, and once the looper has restored fragments, the About screen and a
        // back stack 3 deep are still present.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.fram) instanceof AboutusFragment);
        assertEquals(3, c.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backLeavesAScreenAndClosesTheAppOnHome() {
        pickCountry("1");
        open(new Intent(), R.id.boostAdsBtn);
        list(home, R.id.list, 3);
        assertEquals(home.getString(R.string.boost_ads), home.title.getText().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back from Boost ads returns to the home title without finishing; the second
        // back, from home, finishes the activity.
        home.dispatchKeyEvent(back);
        waitFor(() -> home.title.getText().toString().equals(home.getString(R.string.home)));
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }
}
