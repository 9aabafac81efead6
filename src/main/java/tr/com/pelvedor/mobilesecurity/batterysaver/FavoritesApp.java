/*
 * Lists the user's favorite apps with their current label and icon, and links to a screen for
 * choosing more. onCreate binds the list view to applist and wires the back and add buttons. Each
 * onResume refills installedAppList from the package manager, then copies into applist each
 * installed app whose package name matches a stored favorite and refreshes the list view.
 * Favorites whose package is no longer installed therefore do not appear.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.adapters.FavoriteAppAdapter;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;

public class FavoritesApp extends AppCompatActivity {
    private PackageManager pm;
    private List<ApplicationInfo> packages;
    private ArrayList<FavoriteAppModel> applist;
    /**
     * Non-system apps rebuilt on each resume; used only as a lookup for a favorite's label and
     * icon.
     */
    private ArrayList<FavoriteAppModel> installedAppList;
    /**
     * appName, appImage and appPath are scratch values overwritten for each app in
     * GetAppIntoArrayList and onResume; they hold only the last app handled.
     */
    private String appName;
    private Drawable appImage;
    private FavoriteAppAdapter adapter;
    private Button btnAddApp;
    private ImageButton btnbackPage;
    private ActivityManager am;
    private ListView listView;
    private String appPath;
    private List<FavoriteAppModel> favoriteApplist;
    private SaverModeDAO saverModeDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_app);

        saverModeDAO = new SaverModeDAO(this);
        btnbackPage = findViewById(R.id.backMainPageFavorite);
        listView = findViewById(R.id.favoriAppList);
        btnAddApp = findViewById(R.id.addApps);


        applist = new ArrayList<FavoriteAppModel>();
        pm = getPackageManager();
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // listView keeps this adapter over applist. The field is then reassigned to an adapter
        // over installedAppList.
        adapter = new FavoriteAppAdapter(getApplicationContext(), this, applist);
        listView.setAdapter(adapter);
        installedAppList = new ArrayList<FavoriteAppModel>();
        adapter = new FavoriteAppAdapter(getApplicationContext(), this, installedAppList);


        btnbackPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnAddApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAddApp.setBackgroundResource(R.drawable.round_btn_light);
                Intent intent = new Intent(getApplicationContext(), SelectFavoritesApp.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        saverModeDAO = new SaverModeDAO(this);
        // Both lists are built again on every resume.
        applist.clear();
        installedAppList.clear();
        // Must run before the matching loop, which reads installedAppList; it appends, so the
        // clear above keeps entries from doubling.
        GetAppIntoArrayList();
        favoriteApplist = saverModeDAO.getAllFavoriteApp();
        // Matches favorites to installed apps by package name: favorites [a, b] with installed [a,
        // c] give applist [a]. Order follows the stored favorites, and a favorite stored twice is
        // shown twice.
        for (int x = 0; x < favoriteApplist.size(); x++) {
            for (int k = 0; k < installedAppList.size(); k++) {
                if (favoriteApplist.get(x).getAppPath().equals(installedAppList.get(k).getAppPath())) {
                    appName = installedAppList.get(k).getAppName();
                    appPath = installedAppList.get(k).getAppPath();
                    appImage = installedAppList.get(k).getDrawableapp();
                    applist.add(new FavoriteAppModel(false, appName, appPath, appImage));
                }
            }
        }
        ((FavoriteAppAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Appends label, icon and package name of every non-system app except "mypackage" to
     * installedAppList.
     */
    public void GetAppIntoArrayList() {
        // Queries the package manager on every call and appends to installedAppList, so callers
        // clear that list first.
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                continue;
            }
            if (packageInfo.packageName.equals("mypackage")) {
                continue;
            }
            // loadLabel and loadIcon read each app's display name and icon through the package
            // manager.
            appName = String.valueOf(packageInfo.loadLabel(pm));
            appImage = packageInfo.loadIcon(pm);
            appPath = packageInfo.packageName;
            installedAppList.add(new FavoriteAppModel(false, appName, appPath, appImage));
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        super.onBackPressed();
    }
}
