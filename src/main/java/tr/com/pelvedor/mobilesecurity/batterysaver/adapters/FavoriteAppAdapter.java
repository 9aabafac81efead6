/*
 * Shows the stored favorite apps as list rows, each with a name, a package path, an icon and a
 * delete button. Each row keeps its child views in a ViewHolder stored in the view's tag, so
 * findViewById runs only when a row is first inflated. Pressing delete removes the entry from the
 * shared list at that row's position and deletes the matching favorites row from the database by
 * its path. It then refreshes the list. updateRecords swaps in a new list and refreshes.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.batterysaver.R;
import tr.com.pelvedor.mobilesecurity.batterysaver.SaverModeDAO;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;

public class FavoriteAppAdapter extends BaseAdapter  {
    Context context;
    ArrayList<FavoriteAppModel> favoriteAppModels;
    LayoutInflater inflater;
    Activity activity;
    SaverModeDAO saverModeDAO;

    public FavoriteAppAdapter(Activity activity) {
        this.activity = activity;
    }

    public FavoriteAppAdapter(Context context, Activity activity, ArrayList<FavoriteAppModel> model) {
        this.activity = activity;
        this.context = context;
        this.favoriteAppModels = model;
        // getView inflates rows through this inflater.
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Counts the list the adapter currently holds, which is the same list the delete handler
        // removes entries from.
        return favoriteAppModels.size();
    }





    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // this is initialize on empty view
        if (view == null) {
            // initialize inflate view with context
            view = inflater.inflate(R.layout.favorite_list_app, viewGroup, false);
            holder = new ViewHolder();

            // set id items
            holder.appName = view.findViewById(R.id.app_name);
            holder.appPath = view.findViewById(R.id.app_path);
            holder.deleteFavoriteApp = view.findViewById(R.id.row_delete_button);
            holder.appImage = view.findViewById(R.id.app_image);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row i shows entry i of the current list; the model taken here also supplies the path the
        // delete handler removes from the database.
        final FavoriteAppModel model = favoriteAppModels.get(i);
        holder.appName.setText(model.getAppName());
        holder.appPath.setText(model.getAppPath());
        holder.appImage.setBackground(model.getDrawableapp());

        saverModeDAO = new SaverModeDAO(context);

// pos and model are captured each time a row is bound, and binding replaces the listener, so a
// press on a recycled row acts on its latest item.
final int pos = i;
        holder.deleteFavoriteApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteAppModels.remove(pos);
                saverModeDAO.deleteFavoriteApp(model.appPath);
                // Refreshing after the removal keeps getCount and the visible rows in step with
                // the shortened list.
                notifyDataSetChanged();
            }
        });




        return view;
    }

    // replace the list and refresh the view
    public void updateRecords(ArrayList<FavoriteAppModel> favoriteAppModels){
        this.favoriteAppModels = favoriteAppModels;
        notifyDataSetChanged();

    }

    class ViewHolder {
        TextView appName, appPath;
        ImageView appImage, deleteFavoriteApp;
    }
}
