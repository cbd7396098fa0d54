/*
 * Builds the navigation-drawer list. App menu entries from the application object come first, then
 * a "MORE PAGES" header, then pages parsed from the synced pages JSON, each page optionally
 * followed by its children. MenuItem holds one row's title, link, optional icon and nesting flag.
 * MenuAdapter renders items and headers from separate layouts, indenting children and alternating
 * row backgrounds. Setup in onViewReady runs only for a fresh view, and a tapped row's link goes
 * to the activity's link handler before the left drawer closes.
 */
package com.lorlazo.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrirex.app.CoreFragment;
import com.zenrirex.util.Utils;
import com.zenrirex.widget.SectionedAdapter;
import com.lorlazo.app.menu.MenuEntry;
import com.lorlazo.app1086.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {

    private ListView menuList;
    private MenuAdapter adapter;
    private View footerView;
    /**
     * Holds the last key read from the pages JSON by loadMenu and is what getTitle returns, so the
     * title stays null until a key has been read.
     */
    private String currentSection;

    private void initViews() {
        menuList = (ListView) findView(R.id.listView1);
    }

    @Override
    @NonNull
    public String getName() {
        return "FragmentMenu";
    }

    @Override
    public String getTitle(Context context) {
        return currentSection;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState, CoreFragment.ViewState viewState) {
        super.onViewReady(savedInstanceState, viewState);

        // Views, menu and click listener are set up only when the view is not restored; a restored
        // view keeps what was built before.
        if (!viewState.restored) {
            initViews();
            loadMenu();

            // Open the selected link and close the drawer.
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressLint("RtlHardcoded")
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuItem item = (MenuItem)adapter.getItem(position);
                    activity.handleLink(item.url);
                    activity.drawerModule.closeDrawer(Gravity.LEFT);
                }
            });
        }
    }

    /**
     * Creates a new adapter on each call, so rows from an earlier call are dropped rather than
     * duplicated.
     */
    public void loadMenu() {
        adapter = new MenuAdapter();

        // Add app menu entries first, except the website entry.
        for (MenuEntry menuEntry : MyApplication.get(activity).menuEntries) {
            if (!Utils.isEqual(menuEntry.link, "website")) {
                adapter.addItem(new MenuItem(menuEntry));
            }
        }

        // Add remote menu entries.
        try {
            JSONObject object = new JSONObject(activity.syncData.pagesJson);
            Iterator<String> iterator = object.keys();
            // The header is added once, before any key is read, so it appears even when the object
            // has no keys.
            adapter.addHeader("MORE PAGES");
            while (iterator.hasNext()) {
                // Each key overwrites the title and invalidates the options menu, so after the
                // loop the title is the last key the iterator returned.
                currentSection = iterator.next();
                activity.supportInvalidateOptionsMenu();
                Object subobj = object.get(currentSection);
                // Values that are not arrays are skipped without adding any rows.
                if (subobj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) subobj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonpage = jsonArray.getJSONObject(i);

                        final MenuItem parentItem = new MenuItem(
                                jsonpage.getString("title"),
                                jsonpage.getString("url"),
                                false);
                        adapter.addItem(parentItem);

                        // Handle children.
                        JSONArray childArray = jsonpage.optJSONArray("children");
                        if (childArray != null) {
                            for (int j = 0; j < childArray.length(); j++) {
                                JSONObject childpage = childArray.getJSONObject(j);

                                final MenuItem childItem = new MenuItem(
                                        childpage.getString("title"),
                                        childpage.getString("url"),
                                        true);
                                adapter.addItem(childItem);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Inflate footer only once.
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.footer_menu, menuList, false);
            footerView.findViewById(R.id.ivPoweredByLorlaZo).setOnClickListener(activity.footerListener);
            menuList.addFooterView(footerView, null, false);
        }

        // The adapter is set after the footer is added, the order older Android versions require
        // for list footers.
        menuList.setAdapter(adapter);
    }

    /**
     * One menu row. The icon is non-null only for app menu entries, so rows from the pages JSON
     * always render without an icon.
     */
    private class MenuItem {
        final String title;
        final String url;
        final Integer icon;
        final boolean isChild;

        MenuItem(MenuEntry menuEntry) {
            title = menuEntry.title;
            url = menuEntry.link;
            icon = menuEntry.getIcon(activity);
            isChild = false;
        }

        MenuItem(String title, String url, boolean isChild) {
            this.title = title;
            this.url = url;
            this.icon = null;
            this.isChild = isChild;
        }
    }

    /**
     * Headers are stored as Strings and items as MenuItems; the casts in both view methods rely on
     * that.
     */
    private class MenuAdapter extends SectionedAdapter {

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent, int realPosition, Object item) {
            return bindItemView(position, convertView, parent, realPosition, (MenuItem)item);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent, int realPosition, Object item) {
            return bindHeaderView(position, convertView, parent, realPosition, (String)item);
        }

        /**
         * Reuses convertView when given, otherwise inflates item_menu. It then sets the title,
         * icon visibility, donate badge overlay, padding by nesting level and background colour.
         */
        public View bindItemView(int position, View convertView, ViewGroup parent, int realPosition, MenuItem item) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false);
            } else {
                view = convertView;
            }

            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvIconOverlay = (TextView)view.findViewById(R.id.tvIconOverlay);

            // Set the basics.
            tvTitle.setText(item.title);

            // Set icon or number overlay for icon.
            if (item.icon == null) {
                ivIcon.setVisibility(View.GONE);
                tvIconOverlay.setVisibility(View.GONE);
            }
            else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(item.icon);

                // Set donate icon overlay.
                if (item.icon == R.drawable.donate) {
                    tvIconOverlay.setVisibility(View.VISIBLE);
                    tvIconOverlay.setText(activity.syncData.settings.donateBadge);
                }

            }

            tvTitle.setText(item.title);
            // Handle icons.
            if (item.icon != null) {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(item.icon);
            }

            // Handle hierarchy.
            int padding = Utils.dpToPx(16.0f, activity);
            int paddingIndent = Utils.dpToPx(64.0f, activity);
            if (item.isChild) {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                view.setPadding(paddingIndent, padding, padding, padding);
            }
            else {
                tvTitle.setTypeface(null, Typeface.BOLD);
                view.setPadding(padding, padding, padding, padding);
            }

            // Cycle the even items.
            view.setBackgroundColor(
                    ContextCompat.getColor(activity, realPosition % 2 == 0 ? R.color.gray1_dark : R.color.gray2_light));

            return view;
        }

        /**
         * Renders a section header by reusing convertView or inflating header_menu, then showing
         * the header string.
         */
        public View bindHeaderView(int position, View convertView, ViewGroup parent, int realPosition, String title) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.header_menu, parent, false);
            } else {
                view = convertView;
            }

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(title);
            return view;
        }
    }
}
