/*
 * Lists catalog apps, each with a switch for whether that app may use the per-app VPN, backed by
 * the PerAppVpnStateChecker singleton. One shared instance keeps a local set of known packages,
 * seeded from the checker's stored keys when it is created. setApps reconciles the checker with a
 * new app map: it adds unseen packages as allowed, removes stored ones missing from the map, and
 * then rebinds all rows. Each bound row installs a PerAppSwitchListener, which calls back into
 * setPackageEnabled and restartTimerFor.
 */
package com.meltario.freeway.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.resources.R;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.ImageLoaderHelper;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.ui.PerAppVpnStateChecker;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PerAppVpnListAdapter extends RecyclerView.Adapter<RecyclerView
        .ViewHolder> {

    /**
     * Shared instance, created on the first getInstance call; this class never clears it.
     */
    public static PerAppVpnListAdapter instance;
    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "PerAppVpnListAdapter");
    private List<CatalogData.Content> apps = new ArrayList<>();
    /**
     * Packages this adapter treats as stored in the checker. setApps uses it to work out which
     * stored packages to drop.
     */
    private Set<String> enabledPackages = new HashSet<>();
    /**
     * Last map given to setApps, keyed by id. It is null until the first call and is never null
     * afterwards.
     */
    private Map<Integer, CatalogData.Content> appsById;
    private PerAppVpnStateChecker settings = PerAppVpnStateChecker.getInstance();

    /**
     * Private, so callers go through getInstance. Construction seeds enabledPackages from whatever
     * the checker already stores.
     */
    private PerAppVpnListAdapter() {
        loadEnabledPackages();
    }

    public static PerAppVpnListAdapter getInstance() {
        if (instance == null) {
            instance = new PerAppVpnListAdapter();
        }
        return instance;
    }

    /**
     * The switch state comes from the checker, not from enabledPackages, so a package can be in
     * the set yet shown as off.
     */
    private boolean isPackageEnabled(String app) {
        return settings.isAllowedForVpn(app);
    }

    /**
     * A newly seen package starts as allowed, both locally and in the checker.
     */
    private void addPackage(String app) {
        enabledPackages.add(app);
        settings.setPackageAllowed(app, true);
    }

    /**
     * Drops the package from the local set and deletes its entry from the checker rather than
     * marking it disallowed.
     */
    private void removePackage(String app) {
        enabledPackages.remove(app);
        settings.removePackage(app);
    }

    private void loadEnabledPackages() {
        // Every key of the checker's per-app data counts as a known package, whatever value is
        // stored under it.
        Iterator<String> it = settings.getPerAppData().keys();
        while (it.hasNext()) {
            enabledPackages.add(it.next());
        }
    }

    /*
     * Modify per app packages adapter
     * */
    public void setApps(Map<Integer, CatalogData.Content> apps) {
        // When the current and new maps both exist and hold the same id keys, the method returns
        // without reconciling or notifying, even if the content objects differ. For example,
        // current {1,2} and new {2,1} is a no-op, while new {1,2,3} proceeds.
        if (appsById != null && apps != null) {
            //If param id campaignIds are same as current model then don't proceed here
            if (appsById.keySet().containsAll(apps.keySet())
                    && apps.keySet().containsAll(appsById.keySet())) {
                return;
            }
        }
        appsById = apps;
        // A null map is treated as empty, which removes every package in enabledPackages from the
        // checker.
        if (appsById == null) {
            appsById = new HashMap<>();
        }
        // Every known package starts out marked for removal, and each app still present in the map
        // is struck off below.
        Set<String> packagesToRemove = new HashSet<>();
        packagesToRemove.addAll(enabledPackages);
        List<CatalogData.Content> sortedApps = new ArrayList<>();
        // Rows follow the map's key iteration order.
        Iterator<Integer> iterator = appsById.keySet().iterator();
        while (iterator.hasNext()) {
            Integer id = iterator.next();
            sortedApps.add(appsById.get(id));
            // Packages the checker lacks are added as allowed; packages it already has keep their
            // stored state and are spared removal. For example, with known {a,b} and a map holding
            // a and c, c is added, a is kept and b is removed.
            if (!settings.hasPackage(appsById.get(id).getPackageName())) {
                addPackage(appsById.get(id).getPackageName());
            } else {
                packagesToRemove.remove(appsById.get(id).getPackageName());
            }
        }
        if (packagesToRemove.size() > 0) {
            Iterator<String> s = packagesToRemove.iterator();
            while (s.hasNext()) {
                removePackage(s.next());
            }
        }
        // The list is refilled in place, then every row is redrawn.
        this.apps.clear();
        this.apps.addAll(sortedApps);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (null != apps ? apps.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder holderImpl = (AppViewHolder) holder;
        final CatalogData.Content app = apps.get(position);
        if (app != null) {
            // The "<type>" placeholder in the icon URL is replaced with "small" before loading.
            ImageLoaderHelper.loadImage(app.getIconUrl().replace("<type>", "small"), holderImpl.icon);
            holderImpl.name.setText(app.getName());
            // The old listener is detached before the checked state is set, so a recycled row's
            // listener does not fire for this programmatic change. Tag "1" then arms the switch
            // for user changes.
            holderImpl.toggle.setOnCheckedChangeListener(null);
            holderImpl.toggle.setChecked(isPackageEnabled(app.getPackageName()));
            holderImpl.toggle.setTag("1");
            holderImpl.toggle
                    .setOnCheckedChangeListener(new PerAppSwitchListener(this, app, holderImpl));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from
                (parent.getContext())
                .inflate(R.layout
                        .per_app_vpn_list_item, parent, false);

        return new AppViewHolder(itemView);
    }

    //Pushes the current catalog snapshot to the timer service
    void restartTimerFor(CatalogData.Content app) {
        // A fresh snapshot is built from the injected CatalogManager on every call, so each toggle
        // pushes offers and usage for the whole catalog, with true as the last flag.
        CatalogManager catalogManager = Injector.get(CatalogManager.class);
        CatalogManager.CatalogSnapshot stateSnapshot = catalogManager.buildStateSnapshot();
        FreewayManageTimerService.getInstance().updateAllowedUids(stateSnapshot.offerById,
                stateSnapshot.offerUsage, true);
    }

    /**
     * Only the checker is updated; enabledPackages stays the same, so unchecking a switch keeps
     * the package known.
     */
    final void setPackageEnabled(String packageName, boolean isChecked) {
        settings.setPackageAllowed(packageName, isChecked);
    }

    /**
     * Holds the row's views, each looked up once when the item view is created.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parent;
        public TextView name;
        public Switch toggle;
        public ImageView icon;

        public AppViewHolder(View itemView) {
            super(itemView);
            parent = (LinearLayout) itemView.findViewById(R.id.per_app_item_parent);
            name = (TextView) itemView.findViewById(R.id.app_name_tv);
            icon = (ImageView) itemView.findViewById(R.id.app_icon_iv);
            toggle = (Switch) itemView.findViewById(R.id.per_app_switch);
        }

    }
}
