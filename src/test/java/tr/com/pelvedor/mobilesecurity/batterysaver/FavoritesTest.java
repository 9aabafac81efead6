/*
 * Tests the favorites screens through Robolectric. It covers choosing favorites from the installed
 * apps, listing and deleting them, and what both lists show when their screen comes back or a
 * favorite's package is gone. column builds each adapter row afresh to read one text view from it,
 * and storedPaths reads the package paths back from SaverModeDAO. Each step is thus checked both
 * on screen and in storage.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tr.com.pelvedor.mobilesecurity.batterysaver.Device.*;

/** Job 12: favorite apps, which the cleaning spares. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // Passing null as convertView makes the adapter build every row from its own data.
            texts.add(((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> storedPaths() {
        List<String> paths = new ArrayList<>();
        for (FavoriteAppModel favorite : new SaverModeDAO(app()).getAllFavoriteApp()) {
            paths.add(favorite.getAppPath());
        }
        return paths;
    }

    @Test
    public void favoritesAreSelectedFromInstalledAppsListedAndDeleted() {
        install("com.example.mail", "Mail", false);
        install("com.example.game", "Game", false);
        install("com.example.system", "System", true);
        // Slide menu entry 0 opens the favorites screen, which is empty at first.
        FavoritesApp favorites = fromMenu(openMainScreen(), 0, FavoritesApp.class);
        assertEquals(0, ((ListView) favorites.findViewById(R.id.favoriAppList)).getAdapter().getCount());

        favorites.findViewById(R.id.addApps).performClick();
        SelectFavoritesApp select = next(SelectFavoritesApp.class);
        ListView apps = select.findViewById(R.id.appList);
        // The system app is left out and the rest sort by name, so Game comes before Mail although
        // Mail was installed first.
        assertEquals(List.of("Game", "Mail"), column(apps, R.id.app_name));
        // Game is picked, then Mail is picked, unpicked and picked again; the add button stays
        // shown while one app is picked.
        shadowOf(apps).performItemClick(0);
        shadowOf(apps).performItemClick(1);
        shadowOf(apps).performItemClick(1);
        assertTrue(shown(select, R.id.favoriteAppAdd));
        shadowOf(apps).performItemClick(1);
        select.findViewById(R.id.favoriteAppAdd).performClick();
        // Both picked apps are stored, in the order they were listed.
        assertEquals(List.of("com.example.game", "com.example.mail"), storedPaths());

        favorites = next(FavoritesApp.class);
        ListView list = favorites.findViewById(R.id.favoriAppList);
        assertEquals(List.of("com.example.game", "com.example.mail"), column(list, R.id.app_path));
        // Deleting the first row removes Game both from storage and from the shown list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_delete_button).performClick();
        assertEquals(List.of("com.example.mail"), storedPaths());
        assertEquals(List.of("Mail"), column(list, R.id.app_name));

        favorites.findViewById(R.id.addApps).performClick();
        // Game is offered again once it is no longer a favorite, while the favorite Mail stays out
        // of the choice.
        assertEquals(List.of("Game"), column(next(SelectFavoritesApp.class).findViewById(R.id.appList), R.id.app_name));
    }

    @Test
    public void bothListsShowEachAppOnceWhenTheirScreenComesBack() {
        installAppsAndFavorite();
        ActivityController<FavoritesApp> favorites = Robolectric.buildActivity(FavoritesApp.class).setup();
        // Pausing and resuming refills each list, which must not add any row twice.
        favorites.pause().resume();
        assertEquals(List.of("Mail"), column(favorites.get().findViewById(R.id.favoriAppList), R.id.app_name));

        ActivityController<SelectFavoritesApp> select = Robolectric.buildActivity(SelectFavoritesApp.class).setup();
        select.pause().resume();
        assertEquals(List.of("Game"), column(select.get().findViewById(R.id.appList), R.id.app_name));
    }

    @Test
    public void favoritesNoLongerInstalledAreNotListed() {
        FavoriteAppModel removed = new FavoriteAppModel();
        removed.appName = "Old";
        removed.appPath = "com.example.old";
        new SaverModeDAO(app()).createFavoriteAppMode(removed);
        FavoritesApp favorites = Robolectric.buildActivity(FavoritesApp.class).setup().get();
        // A stored favorite whose package is not installed is not shown.
        assertEquals(0, ((ListView) favorites.findViewById(R.id.favoriAppList)).getAdapter().getCount());
    }
}
