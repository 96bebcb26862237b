/*
 * Tests of the product grid that HomeActivity shows for a sub-category: paging on scroll, city and
 * sub-category filters, retrying after a server error, and favourites for signed-in clients and
 * guests. sedans opens the grid with the same extras a Sedans tap produces. The static row and
 * text helpers return null while a position is not laid out, so wait conditions put the expected
 * string first in equals. pick drives the shared picker dialog and reports its entries.
 */
package torvatia.e3lany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import torvatia.e3lany.Activity.HomeActivity;
import torvatia.e3lany.Activity.LoginActivity;

public class ProductsTest extends TestSupport {
    private HomeActivity home;

    /** HomeActivity opened as a Sedans tap on the home screen opens it (Cars / Sedans). */
    private RecyclerView sedans() {
        pickCountry("1");
        // These are the extras HomeTest sees when the Sedans sub-category is tapped: cat_id 1 and
        // subcat_id 11.
        Intent intent = new Intent().putExtra("pro", "").putExtra("cat_id", 1).putExtra("subcat_id", 11).putExtra("cat_name", "Sedans");
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.list);
    }

    static View row(RecyclerView list, int pos) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        // Null while the position has no laid-out holder, for example before the first page
        // arrives.
        return h == null ? null : h.itemView;
    }

    static String text(RecyclerView list, int pos, int id) {
        View row = row(list, pos);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps opener, waits for the picker dialog it opens and taps its entry at pos; returns the entries. */
    static String pick(View opener, int pos) {
        // The previous dialog is kept so that the wait ends only on a newly shown one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        opener.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            titles.append(i == 0 ? "" : ",").append(((TextView) list.getAdapter().getView(i, null, list)).getText());
        list.performItemClick(null, pos, 0);
        return titles.toString();
    }

    static boolean shows(ImageView img, int drawable) {
        // Compares the resource the drawable was created from, e.g. ic_fav for an empty heart and
        // ic_favorite for a filled one.
        return shadowOf(img.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void gridPagesOnScrollAndTheFiltersRestartIt() {
        RecyclerView list = sedans();
        waitFor(() -> "Toyota Corolla 2025".equals(text(list, 0, R.id.adsname)));
        assertEquals("Sedans", home.title.getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());
        // The price text carries a trailing space after the number.
        assertEquals("225000 ", text(list, 0, R.id.adsprice));
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 25);

        // Picking Giza restarts the list at its first page of 10, now led by Kia Cerato 2024.
        assertEquals("Cairo,Giza", pick(home.findViewById(R.id.city), 1));
        waitFor(() -> "Kia Cerato 2024".equals(text(list, 0, R.id.adsname)));
        assertEquals("Giza", ((TextView) home.findViewById(R.id.txtcity)).getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());

        // Picking Kia from the sub-categories narrows the list to 4 rows.
        assertEquals("Toyota,Hyundai,Kia", pick(home.findViewById(R.id.subdep), 2));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Kia", ((TextView) home.findViewById(R.id.txtsubdep)).getText().toString());
        // The picked child's picture (kia.png) is shown beside it.
        waitFor(() -> ((ImageView) home.findViewById(R.id.imgdep)).getDrawable() != null);
        for (int i = 0; i < 4; i++) assertTrue(text(list, i, R.id.adsname).startsWith("Kia Cerato"));
    }

    @Test
    public void aFailedPageIsAskedForAgainOnTheNextScroll() {
        RecyclerView list = sedans();
        waitFor(() -> list.getAdapter().getItemCount() == 10 && row(list, 0) != null);
        // A row that the server can't read makes the next products_list answer a 500.
        StubServer.state().getAsJsonArray("products").add("unreadable");
        list.scrollToPosition(9);
        // The failed page shows the no-network toast.
        waitFor(() -> home.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
        StubServer.state().getAsJsonArray("products").remove(StubServer.state().getAsJsonArray("products").size() - 1);
        // After the bad row is removed, scrolling to the top and then back to row 9 asks for the
        // same page again, which brings the list to 20.
        list.scrollToPosition(0);
        waitFor(() -> row(list, 0) != null);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void favouriteInTheGridTogglesAtTheServer() {
        signIn();
        RecyclerView list = sedans();
        waitFor(() -> row(list, 0) != null);
        ImageView first = row(list, 0).findViewById(R.id.fav);
        assertTrue(shows(first, R.drawable.ic_fav));
        // Tapping the empty heart of row 0 fills it, and the server then lists product 25 as a
        // favourite.
        first.performClick();
        waitFor(() -> shows((ImageView) row(list, 0).findViewById(R.id.fav), R.drawable.ic_favorite));
        assertTrue(DetailsTest.isFavourite(25));
        // Product 20 (Hyundai Elantra 2020) is client 1's favourite in the seed: position 5.
        list.scrollToPosition(5);
        waitFor(() -> "Hyundai Elantra 2020".equals(text(list, 5, R.id.adsname)));
        assertTrue(shows((ImageView) row(list, 5).findViewById(R.id.fav), R.drawable.ic_favorite));
        // Tapping a filled heart removes product 20 from the server's favourites.
        row(list, 5).findViewById(R.id.fav).performClick();
        waitFor(() -> shows((ImageView) row(list, 5).findViewById(R.id.fav), R.drawable.ic_fav));
        assertFalse(DetailsTest.isFavourite(20));
    }

    @Test
    public void aGuestTappingFavouriteIsAskedToLogIn() {
        RecyclerView list = sedans();
        waitFor(() -> row(list, 0) != null);
        // A guest gets the login toast and LoginActivity, and the seed's single favourite is left
        // unchanged.
        row(list, 0).findViewById(R.id.fav).performClick();
        assertEquals(home.getString(R.string.plz_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, StubServer.state().getAsJsonArray("favorites").size());
    }
}
