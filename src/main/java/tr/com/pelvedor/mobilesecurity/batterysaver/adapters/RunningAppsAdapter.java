package tr.com.pelvedor.mobilesecurity.batterysaver.adapters;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.MainActivity;
import tr.com.pelvedor.mobilesecurity.batterysaver.R;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.RunningAppInfo;

/**
 * This adapter maintains a ListView of running apps.
 */
public class RunningAppsAdapter extends ArrayAdapter<RunningAppInfo> {
    /**
     * Used for system services and for inflating rows.
     */
    private Context _context;
    /**
     * This variable stores the apps shown in the list.
     */
    private ArrayList<RunningAppInfo> _appsList = null;

    public RunningAppsAdapter(Context context, int resource, ArrayList<RunningAppInfo> appInfo) {
        super(context, resource, appInfo);
        _context = context;
        _appsList = appInfo;
    }

    /**
     * @return Returns the size of the getter list with the list of the current apps.
     */
    @Override
    public int getCount() {
        // A null list yields zero rows instead of an exception.
        return _appsList != null ? _appsList.size() : 0;
    }

    /**
     * @param position Gets an index value.
     * @return Returns App Info.
     */
    @Override
    public RunningAppInfo getItem(int position) {
        return _appsList != null ? _appsList.get(position) : null;
    }

    /**
     * @param position    Gets an index value. This value is used to select the selected application.
     * @param convertView This value is used to set the adapter view.
     * @param parent      This value is used to set the adapter view's parent.
     * @return This layout is applied to the ListView and returns the applied layout.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root layout parameters from the row XML are not applied.
            view = vi.inflate(R.layout.installed_application_row, null);
        }
        TextView installed_application_row_power_usage_textView = view.findViewById(R.id.installed_application_row_power_usage_textView);
        final RunningAppInfo appInfo = _appsList.get(position);
        if (appInfo != null) {
            TextView appName = view.findViewById(R.id.installed_application_row_app_name);
            ImageView appIcon = view.findViewById(R.id.installed_application_row_app_icon);

            // Usage statistics are read only on Lollipop and later. On older devices the usage
            // text is hidden.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                List<UsageStats> usageStatsList = MainActivity.getUsageStatsList();
                int remainingTime = MainActivity.getRemainingTime();
                // A recycled row may still show another app's share; an app without a usage entry
                // shows none.
                installed_application_row_power_usage_textView.setText("");
                try {
                    // Every usage entry is scanned, and only the entry whose package matches this
                    // row sets a value below.
                    if (usageStatsList.size() != 0) {
                        for (int i = 0; i < usageStatsList.size(); i++) {
                            // A remaining time of 0 shows the not-applicable text and avoids
                            // dividing by zero.
                            if (remainingTime == 0) {
                                installed_application_row_power_usage_textView.setText(R.string.installed_application_row_not_applicable_value);
                            } else {
                                String packageName = usageStatsList.get(i).getPackageName();
                                double applicationTotalTimeInForeground = usageStatsList.get(i).getTotalTimeInForeground();

                                // getTotalTimeInForeground is in milliseconds. Only this row's own
                                // entry sets its text.
                                if (applicationTotalTimeInForeground < 1.0 && packageName.equals(appInfo.getPackageName())) {
                                    installed_application_row_power_usage_textView.setText(R.string.activity_main_under_1_percentage_value);
                                }


                                if (packageName.equals(appInfo.getPackageName())) {
                                    // Ratio of foreground time to remaining time, for example 50 /
                                    // 10 = 5. A ratio above 100, for example 600000 / 3600 ≈
                                    // 166.67, shows as 100.
                                    double result = applicationTotalTimeInForeground / remainingTime;
                                    if (result < 1) {
                                        installed_application_row_power_usage_textView.setText(R.string.activity_main_under_1_percentage_value);
                                    } else {
                                        if (result > 100) {
                                            result = 100;
                                        }
                                        DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                        // "%%%s" prints a literal percent sign before the number.
                                        // With "#.##", 12.5 shows as "%12.5" and 3.14159 as "%3.14".
                                        installed_application_row_power_usage_textView.setText(String.format("%%%s", decimalFormat.format(result)));
                                    }
                                }

                            }

                        }

                    }
                } catch (Exception e) {
                    // Any failure in the loop is only logged, and the row keeps whatever text it
                    // already had.
                    Log.e("listApp", String.valueOf(e.getMessage()));
                }
            } else {
                installed_application_row_power_usage_textView.setVisibility(View.INVISIBLE);
            }

            appName.setText(appInfo.getAppName());
            appIcon.setImageDrawable(appInfo.getDrawable());

            ImageView imageView = view.findViewById(R.id.installed_application_row_close_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), R.string.running_aps_adapter_app_terminated_value, Toast.LENGTH_SHORT).show();
                    // Removal is by object, not by position, so the row to drop does not depend on
                    // where it now sits.
                    _appsList.remove(appInfo);
                    RunningAppsAdapter.this.notifyDataSetChanged();

                    ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission
                        // and affects only background processes of that package.
                        am.killBackgroundProcesses(appInfo.getPackageName());
                    }
                }
            });
        }

        return view;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids are not stable across removals.
        return i;
    }
}
