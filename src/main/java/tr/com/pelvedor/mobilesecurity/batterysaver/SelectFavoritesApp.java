package tr.com.pelvedor.mobilesecurity.batterysaver;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.adapters.SelectFavoriteAppAdapter;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;

/**
 * Lists installed non-system apps, lets the user toggle each one, and saves the selected ones as
 * rows in the favorites table.
 */
public class SelectFavoritesApp extends AppCompatActivity {
    private ListView listView;
    private FavoriteAppModel model;
    private SelectFavoriteAppAdapter adapter;
    private ArrayList<FavoriteAppModel> favoriteApplist;

    private PackageManager pm;
    private List<ApplicationInfo> packages;
    private List<FavoriteAppModel> appList;

    // to get favorite
    private String appPath;

    private String appName;
    private Drawable appImage;
    private ActivityManager am;

    private LinearLayout appAddLayout;
    private Button appAdd;
private SaverModeDAO saverModeDAO;




    private ImageButton btnbackPage;

    /**
     * Number of rows currently marked selected. The add button is shown only while this is above
     * zero.
     */
    private int counter = 0;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_favorites_app);

        saverModeDAO = new SaverModeDAO(SelectFavoritesApp.this);


        btnbackPage = findViewById(R.id.backMainPageSelectFavorite);
        listView = findViewById(R.id.appList);
        appAdd = findViewById(R.id.favoriteAppAdd);


        pm = this.getPackageManager();
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        favoriteApplist = new ArrayList<>();

        listView.setTextFilterEnabled(true);
        adapter = new SelectFavoriteAppAdapter(SelectFavoritesApp.this, favoriteApplist);
        listView.setAdapter(adapter);





        // back main page and clear data when user click button
   btnbackPage.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View view) {
           Intent backMainPage = new Intent(getApplicationContext(),  FavoritesApp.class);
           startActivity(backMainPage);
           finish();

       }
   });


   // to take app name  and path to database when user's click item on app list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is built on favoriteApplist itself, so a row position indexes this
                // list directly.
                model = favoriteApplist.get(i);
                if (model.isSelected()) {
                    model.setSelected(false);

                    counter = counter - 1;
                } else {
                    model.setSelected(true);

                    counter = counter + 1;
                }


                if (counter > 0) {
                    appAdd.setVisibility(View.VISIBLE);
                } else {
                    appAdd.setVisibility(View.GONE);
                }


                favoriteApplist.set(i, model);
                adapter.updateRecords(favoriteApplist);

            }
        });



        // add selected Apps to Database
        appAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listView.getCount() comes from the adapter, which wraps favoriteApplist, so both
                // lists have the same bounds.
                for (int appIndex = 0; appIndex < listView.getCount(); appIndex++) {

                    if (favoriteApplist.get(appIndex).isSelected()) {
                        String appPath = favoriteApplist.get(appIndex).getAppPath();
                        String appName = favoriteApplist.get(appIndex).getAppName();

                       FavoriteAppModel favoriteAppModel = new FavoriteAppModel();
                       favoriteAppModel.appName = appName;
                       favoriteAppModel.appPath = appPath;

                        // Each selected app becomes its own row, and no check is made for an
                        // existing row with the same path.
                        saverModeDAO.createFavoriteAppMode(favoriteAppModel);

                    }
                }

                Intent backMainPage = new Intent(getApplicationContext(),  FavoritesApp.class);
                startActivity(backMainPage);
                finish();
            }
        });

    }

    public void GetAppIntoArrayList() {
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {


            // The code below is used to check whether the application is system application or not.
            // If the control below is answered by yes then the app is not system app.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1 && !packageInfo.packageName.equals("mypackage")) {
                appName = String.valueOf(packageInfo.loadLabel(pm));
                appImage = packageInfo.loadIcon(pm);
                appPath = packageInfo.packageName;



                // This compares the visible label, not the package name, against this app's own
                // name.
                if (!appName.equals(getString(R.string.app_name))) {
                    // this app itself is not offered as a favorite
                    favoriteApplist.add(new FavoriteAppModel(false, appName, appPath, appImage));

                }
            }


        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, before the sort and before the already-favorite filter. The list
        // and its selection start again each time.
        favoriteApplist.clear();
        counter = 0;
        appAdd.setVisibility(View.GONE);
        GetAppIntoArrayList();

        // The order comes from FavoriteAppModel's natural ordering.
        Collections.sort(favoriteApplist);

// get favorite app name from database
        appList = saverModeDAO.getAllFavoriteApp();

        // remove apps that are already favorites from the list

        for (int favoriteIndex = 0; favoriteIndex < appList.size(); favoriteIndex++) {
            // Backwards, so a removal does not skip the entry after it.
            for (int appIndex = favoriteApplist.size() - 1; appIndex >= 0; appIndex--) {
                // Apps are matched by package name (appPath), not by label.
                if (favoriteApplist.get(appIndex).getAppPath().equals(appList.get(favoriteIndex).getAppPath())) {
                    favoriteApplist.remove(appIndex);


            }
        }
        }



        adapter.updateRecords(favoriteApplist);

        // super.onResume runs only after the list has been rebuilt and filtered.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // back main page and clear data when user click button

        Intent  backMainPage = new Intent(getApplicationContext(),  FavoritesApp.class);
        startActivity(backMainPage);
        finish();
        super.onBackPressed();
    }
}
