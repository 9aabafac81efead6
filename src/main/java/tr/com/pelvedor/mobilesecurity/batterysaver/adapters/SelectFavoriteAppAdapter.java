/*
 * Shows candidate apps as list rows with a name, a package path, an icon and a check image drawn
 * from each model's selected flag. Each row keeps its child views in a ViewHolder stored in its
 * tag, so the lookups happen only when the row is inflated. The adapter only displays the
 * selection, which is held in the models. Whoever owns the list flips that flag and calls
 * updateRecords, which swaps in the list and redraws.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tr.com.pelvedor.mobilesecurity.batterysaver.R;
import tr.com.pelvedor.mobilesecurity.batterysaver.models.FavoriteAppModel;

public class SelectFavoriteAppAdapter extends BaseAdapter {
    ArrayList<FavoriteAppModel> favoriteAppModels;
    LayoutInflater inflater;
    Activity activity;

    public SelectFavoriteAppAdapter(Activity activity) {
        this.activity = activity;
    }

    public SelectFavoriteAppAdapter(Activity activity, ArrayList<FavoriteAppModel> model) {
        this.activity = activity;
        this.favoriteAppModels = model;
        // getView inflates rows through this inflater.
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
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
            view = inflater.inflate(R.layout.list_app, viewGroup, false);
            holder = new ViewHolder();

            // set id items
            holder.appName = view.findViewById(R.id.app_name);
            holder.appPath = view.findViewById(R.id.app_path);

            holder.appCheckBox = view.findViewById(R.id.app_check_box);
            holder.appImage = view.findViewById(R.id.app_image);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FavoriteAppModel model = favoriteAppModels.get(i);
        holder.appName.setText(model.getAppName());
        holder.appPath.setText(model.getAppPath());
        holder.appImage.setBackground(model.getDrawableapp());

        // A background is set in both branches because a recycled row may still carry the previous
        // item's image: selected shows checked, otherwise check.
        if (model.isSelected()) {
            holder.appCheckBox.setBackgroundResource(R.drawable.checked);

        } else {
            holder.appCheckBox.setBackgroundResource(R.drawable.check);

        }

        return view;
    }

    // replace the list and refresh the view
    public void updateRecords(ArrayList<FavoriteAppModel> favoriteAppModels){
        // Keeps a reference to the list it is given, not a copy, so later changes made to that
        // list show at the next redraw.
        this.favoriteAppModels = favoriteAppModels;
        notifyDataSetChanged();

    }

    class ViewHolder {
        TextView appName, appPath;
        ImageView appImage, appCheckBox;
    }
}
