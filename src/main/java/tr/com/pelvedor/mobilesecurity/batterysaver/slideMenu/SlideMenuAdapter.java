/*
 * Adapter that binds a list of slide-menu items to rows inflated from slide_menu_item, each
 * showing a title and a tinted icon. Rows are recycled through a view holder kept in the view's
 * tag, so findViewById runs only when a row is first inflated. The adapter keeps the caller's list
 * itself, not a copy.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.slideMenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.batterysaver.R;

public class SlideMenuAdapter extends BaseAdapter {
    private Context _context;
    private List<SlideMenuItem> _items;


    public SlideMenuAdapter(List<SlideMenuItem> items, Context context) {
        _items = items;
        _context = context;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.slide_menu_item, parent, false);

            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.img_icon);
            holder.textView = convertView.findViewById(R.id.txt_title);
            holder.imageViewOrientation= convertView.findViewById(R.id.img_orientation);

            convertView.setTag(holder);
        } else {
            // A recycled row still carries the holder that was attached when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(_items.get(position).getTitle());
        holder.imageView.setImageResource(_items.get(position).getIcon());

        // Only the exact titles Antivirus and AppLocker get the orientation icon. Every other row
        // clears it, so a recycled row does not keep an icon left over from a previous item.
        if (_items.get(position).getTitle().equals("Antivirus") ||_items.get(position).getTitle().equals("AppLocker")){
            holder.imageViewOrientation.setImageResource(_items.get(position).get_orientationIcon());
        } else {
            holder.imageViewOrientation.setImageDrawable(null);
        }
        // The tint is reapplied on every bind. SRC_IN fills the icon's shape with the menu button
        // color.
        holder.imageView.setColorFilter(ContextCompat.getColor(_context, R.color.slideMenuBtnColor), PorterDuff.Mode.SRC_IN);
        return convertView;
    }

    private static class ViewHolder {
        AppCompatImageView imageView;
        TextView textView;
        AppCompatImageView imageViewOrientation;
    }

}
