/*
 * Shows a list of strings as plain text rows in a list view. The rows come from the list passed to
 * setNetworks, which also tells the attached list view to redraw. Until then getCount is 0, so the
 * list shows nothing and asks for no rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The mediation debugger's list: one row per network, empty and not initialized until setNetworks gives the rows. */
public class DebuggerListAdapter extends BaseAdapter {
    public final Context context;
    public List<String> networks;

    public DebuggerListAdapter(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        // Only a null list counts as not initialized; an empty list passed to setNetworks counts
        // as initialized.
        return networks != null;
    }

    public void setNetworks(List<String> networks) {
        this.networks = networks;
        // Makes the attached list view ask again for getCount and the visible rows, so the new
        // list shows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return networks == null ? 0 : networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast straight to TextView; this holds because every row is inflated
        // from simple_list_item_1, whose root is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(networks.get(position));
        return row;
    }
}
