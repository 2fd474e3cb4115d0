/*
 * Shows a list where position 0 is a header, position 1 is a launcher row and later positions are
 * installed apps. Each row reads the items entry at its own position. onCreateViewHolder inflates
 * a layout for the view type that getItemViewType derives from position. onBindViewHolder fills
 * app rows from AppInfo and attaches a RotationModeListener that captures the position. It also
 * attaches a HolderClickListener that forwards row clicks to the rotation view. The launcher row
 * takes its mode from shared preferences instead.
 */
package ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.billing.DelegatingClickListener;
import app.billing.PurchaseAckListener;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.views.RotationModeImageView;

import java.util.List;

import model.AppInfo;

public class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<AppInfo> items;

    /**
     * The view type codes are 0 for apps, 2 for the header and 3 for the launcher.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 2;

    private static final int ITEM_VIEW_TYPE_LAUNCHER = ITEM_VIEW_TYPE_HEADER + 1;
    private static final int ITEM_VIEW_TYPE_ITEM = 0;



    public AppAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.items = items;

        // The log reads the first and last entries, so an empty list throws here.
        Log.i("TAG", "AppAdapter: " + this.items.size() + " " +
                this.items.get(0).label + " " +
                this.items.get(this.items.size() - 1).label);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Launcher and app rows share AppViewHolder with different layouts, and any unknown type
        // falls through to the app layout.
        switch (viewType) {

            case ITEM_VIEW_TYPE_HEADER:  // Header
                View excludedHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_excluded_apps_header, parent, false);
                return new HeaderViewHolder(excludedHeader);

            case ITEM_VIEW_TYPE_LAUNCHER:  // Launcher
                View launcherApp = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_launcher, parent, false);
                return new AppViewHolder(launcherApp);
            default: // App
                View app = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_app, parent, false);
                return new AppViewHolder(app);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header holder is not an AppViewHolder, so nothing is bound for position 0.
        if (holder instanceof AppViewHolder) {
            // The mode comes from "RLBPreferences" under a key read from a string resource,
            // defaulting to 1 when unset.
            if(getItemViewType(position) == ITEM_VIEW_TYPE_LAUNCHER) {

                ((AppViewHolder)holder).rotationView.setCurrentMode(
                        context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE)
                                .getInt(context.getResources().getString(R.string.launcher_preference), 1));

                ((AppViewHolder)holder).rotationView.setOnRotationModeChangedListener(new PurchaseAckListener(this));
                ((AppViewHolder)holder).itemLayout.setOnClickListener(new DelegatingClickListener((AppViewHolder)holder));

            } else {
                ((AppViewHolder)holder).nameView.setText(items.get(position).label);
                ((AppViewHolder)holder).iconView.setImageDrawable(items.get(position).icon);
                ((AppViewHolder)holder).rotationView.setCurrentMode(items.get(position).rotationMode.value);
                ((AppViewHolder)holder).rotationView.setOnRotationModeChangedListener(new RotationModeListener(this, position));
                ((AppViewHolder)holder).itemLayout.setOnClickListener(new HolderClickListener((AppViewHolder)holder));
            }
        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they move when rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
        public int getItemViewType(int position) {
            // The type depends only on position, never on the item.
            if(position == 0) return ITEM_VIEW_TYPE_HEADER;
            if(position == 1) return ITEM_VIEW_TYPE_LAUNCHER;
            return ITEM_VIEW_TYPE_ITEM;
        }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        //itemView is the whole view(row)
        public HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public RotationModeImageView rotationView;
        public LinearLayout itemLayout;
        public AppViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.item);
            iconView = v.findViewById(R.id.iv_app_icon);
            nameView = v.findViewById(R.id.tv_app_name);
            rotationView = v.findViewById(R.id.iv_rotation_mode);
        }
    }
}
