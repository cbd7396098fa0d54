/*
 * Builds the home screen: a themed header with today's civil and Hebrew dates, the weekly parsha
 * and an optional sponsor line, above a three-column grid of menu entries and a footer.
 * setupHeader picks the header layout and colour scheme from the application theme. It must run
 * before setupNavGrid, because the grid adapter chooses its cell layouts from that scheme. Dates
 * are recomputed on every onViewReady, which then reloads settings and, in the callback, refreshes
 * the grid and sponsor text from activity.syncData. Footer views share the activity's footer
 * listener, and grid cells pass their entry's link to activity.handleLink.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrirex.app.CoreFragment.ViewState;
import com.zenrirex.jewishutil.JewishDate;
import com.zenrirex.jewishutil.Parsha;
import com.zenrirex.util.DateUtils;
import com.zenrirex.widget.AutoShrinkTextView;
import com.zenrirex.widget.BaseViewHolder;
import com.lorlazo.app.menu.MenuEntry;
import com.lorlazo.app1086.R;

public class MainFragment extends BaseFragment {

    /**
     * Set by applyLightTheme or applyNormalTheme and passed to NavAdapter, where it picks the cell
     * layouts.
     */
    public enum ColorScheme {
        NORMAL, LIGHT
    }

    /**
     * Tells inflateHeader which header layout to place in headerFrame, and tells applyLightTheme
     * whether the English date line gets the light colour.
     */
    public enum HeaderStyle {
        DEFAULT,
        LIGHT_IMAGE_HEADER
    }

    private RelativeLayout rootLayout;
    private FrameLayout headerFrame;
    private RecyclerView navGrid;
    private RelativeLayout footerLayout;
    private TextView shareAltView;
    private ImageView poweredByImage;
    private TextView otherAppsView;
    private ImageView logoImage;
    private LinearLayout datesBackground;
    private AutoShrinkTextView englishDateView;
    private AutoShrinkTextView hebrewDateEngView;
    private AutoShrinkTextView hebrewDateHebView;
    private AutoShrinkTextView parshaView;
    private AutoShrinkTextView parshaHebView;
    private TextView sponsorView;
    private NavAdapter navAdapter;
    private HeaderStyle headerStyle;
    private ColorScheme colorScheme;

    /**
     * Bound from the inflated header; only LIGHT_IMAGE_HEADER replaces its picture with a
     * theme-resolved image.
     */
    private ImageView headerImage;

    /**
     * Binds only the views of the fragment's own layout. The header's views do not exist until
     * inflateHeader adds a header layout, so initDateHeaderViews binds them later.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findView(R.id.layRoot);
        headerFrame = (FrameLayout) findView(R.id.frameHeader);
        navGrid = (RecyclerView) findView(R.id.navGrid);
        footerLayout = (RelativeLayout) findView(R.id.layFooter);
        shareAltView = (TextView) findView(R.id.tvShareAlt);
        poweredByImage = (ImageView) findView(R.id.ivPoweredByLorlaZo);
        otherAppsView = (TextView) findView(R.id.tvOtherJewishApps);
    }


    /**
     * Must run after inflateHeader has added its layout to headerFrame; sponsorView is
     * null-checked wherever it is used.
     */
    private void initDateHeaderViews() {
        logoImage = (ImageView) findView(R.id.ivLogo);
        datesBackground = (LinearLayout) findView(R.id.layoutDatesBg);
        englishDateView = (AutoShrinkTextView) findView(R.id.tvEnglishDate);
        hebrewDateEngView = (AutoShrinkTextView) findView(R.id.tvHebrewDateEng);
        hebrewDateHebView = (AutoShrinkTextView) findView(R.id.tvHebrewDateHeb);
        parshaView = (AutoShrinkTextView) findView(R.id.tvParsha);
        parshaHebView = (AutoShrinkTextView) findView(R.id.tvParshaHeb);
        sponsorView = (TextView) findView(R.id.tvSponsor);
        headerImage = (ImageView) findView(R.id.ivHeader);
    }


    @NonNull
    @Override
    public String getName() {
        return "FragmentMain";
    }


    @Override
    public String getTitle(Context cxt) {
        return "Riverside Shul";
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }


    @Override
    protected void onViewReady(Bundle savedInstanceState, ViewState viewState) {
        super.onViewReady(savedInstanceState, viewState);
        // On a restored view, the header, listeners and grid from the earlier pass are kept, while
        // updateDates runs every time.
        if (!viewState.restored) {
            initViews();
            setupHeader();
            final MainActivity.FooterClickListener fl = activity.footerListener;
            poweredByImage.setOnClickListener(fl);
            otherAppsView.setOnClickListener(fl);
            shareAltView.setOnClickListener(fl);
            // Cleared so no sponsor text shows until the settings callback fills it.
            if (sponsorView != null) {
                sponsorView.setOnClickListener(fl);
                sponsorView.setText("");
            }
            setupNavGrid();
        }
        updateDates();
    }


    private void setupHeader() {
        // Any style name other than light_imageHeader, including an unknown one, gets the default
        // header and normal theme. Each branch sets headerStyle and colorScheme, which later steps
        // read.
        switch (MyApplication.get(activity).theme.headerStyle) {
            case "light_imageHeader":
                inflateHeader(HeaderStyle.LIGHT_IMAGE_HEADER);
                applyLightTheme();
                break;
            case "default":
            default:
                inflateHeader(HeaderStyle.DEFAULT);
                applyNormalTheme();
                break;
        }
    }


    private void inflateHeader(HeaderStyle hs) {
        Integer headerImageResourceId = null;
        Integer logoResourceId = null;
        final int viewResId;

        // Stored before the switch because applyLightTheme later checks it to decide whether the
        // English date line is coloured.
        headerStyle = hs;

        switch (headerStyle) {
            case LIGHT_IMAGE_HEADER: {
                viewResId = R.layout.fragment_main_light_image_header;
                // These image names are resolved through ThemeColors.resolveDrawable; null leaves the
                // layout's own image.
                headerImageResourceId = ThemeColors.resolveDrawable(activity, MyApplication.get(activity).theme.headerImageName);
                logoResourceId = ThemeColors.resolveDrawable(activity, MyApplication.get(activity).theme.logoImageName);
                break;
            }
            default:
                viewResId = R.layout.fragment_main_header_default;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Attaching to headerFrame adds the header into the frame at once, so the date views can
        // be bound on the next line.
        inflater.inflate(viewResId, headerFrame, true);
        initDateHeaderViews();

        if (headerImageResourceId != null) {
            headerImage.setImageResource(headerImageResourceId);
        }

        if (logoResourceId != null) {
            logoImage.setImageResource(logoResourceId);
        }
    }
    
    
    /**
     * Gives the light root background and tight grid padding on all four sides. When the theme
     * defines a light background colour, it goes on the footer, and also on the English date line
     * for the image header. The powered-by image is tinted white.
     */
    private void applyLightTheme() {
        rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_bg));
        int tightPadding = activity.getResources().getDimensionPixelSize(R.dimen.gridPaddingTight);
        navGrid.setPadding(tightPadding, tightPadding, tightPadding, tightPadding);
        colorScheme = ColorScheme.LIGHT;

        Integer lightBackgroundColor = MyApplication.get(activity).theme.getLightBackgroundColor();
        if (lightBackgroundColor != null) {
            footerLayout.setBackgroundColor(lightBackgroundColor);
            if (headerStyle == HeaderStyle.LIGHT_IMAGE_HEADER) {
                englishDateView.setBackgroundColor(lightBackgroundColor);
            }
        }

        DrawableCompat.setTint(poweredByImage.getDrawable(), Color.WHITE);
    }


    /**
     * Only the dates strip is recoloured, and only when the theme defines a normal background
     * colour; all other views keep their layout colours.
     */
    private void applyNormalTheme() {
        colorScheme = ColorScheme.NORMAL;

        Integer normalBackgroundColor = MyApplication.get(activity).theme.getNormalBackgroundColor();
        if (normalBackgroundColor != null) {
            datesBackground.setBackgroundColor(normalBackgroundColor);
        }
    }
    
    
    /**
     * colorScheme must already be set by setupHeader. The grid has three columns, and
     * HeaderSpanSizeLookup lets the full-span item take a whole row. Nested scrolling is off and
     * auto-measure on, so the grid is sized to its content rather than scrolling by itself.
     */
    private void setupNavGrid() {
        navAdapter = new NavAdapter(MyApplication.get(activity).menuEntries, colorScheme);
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup());
        navGrid.setLayoutManager(manager);
        navGrid.setNestedScrollingEnabled(false);
        navGrid.setHasFixedSize(true);
        manager.setAutoMeasureEnabled(true);
        navGrid.setAdapter(navAdapter);
    }


    private void updateDates() {
        // The English line and both Hebrew date lines all come from this one JewishDate instance.
        JewishDate jdate = new JewishDate();
        englishDateView.setText(DateUtils.longDateFormat.format
                (jdate.calendar.getTime()));
        hebrewDateEngView.setText(jdate.getHebrewDateEnglish());
        hebrewDateHebView.setText(jdate.getHebrewDateHebrew());

        Parsha p = new Parsha();
        // The Israel flag from the API settings is set before the date is handed to Parsha, so the
        // parsha name follows that setting.
        jdate.setInIsrael(MyApplication.get(activity).api.useIsrael);
        p.setDate(jdate);

        parshaView.setText(p.getName());
        parshaHebView.setText(p.getHebrewName());
        updateSponsorText();
    }


    private void updateSponsorText() {
        // The loading indicator is shown only while no sync data exists yet, but the callback
        // calls hideLoading in every case.
        if (activity.syncData == null) {
            activity.showLoading();
        }
        // When settings finish loading, the grid rebinds so the donate cell can show the currency
        // symbol from the now-present sync data.
        activity.loadSettings(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                navAdapter.notifyDataSetChanged();
                if (sponsorView != null) {
                    // sponsorText takes precedence. Otherwise sponsorName is formatted into the
                    // sponsored_by_ string, and with neither the line is blank.
                    String sponsorText = activity.syncData.info.sponsorText;
                    if (!TextUtils.isEmpty(sponsorText)) {
                        sponsorView.setText(sponsorText);
                    } else {
                        String sponsorName = activity.syncData.info.sponsorName;
                        if (TextUtils.isEmpty(sponsorName)) {
                            sponsorView.setText("");
                        } else {
                            String sponsorFinalText = String.format(activity.getString(R.string.sponsored_by_), sponsorName);
                            sponsorView.setText(sponsorFinalText);
                        }
                    }
                }
            }
        });
    }
    
    
    /**
     * One grid cell. It keeps the bound entry's link so a tap can pass it to activity.handleLink,
     * and since holders are reused, bind overwrites that link each time.
     */
    public class ItemViewHolder extends BaseViewHolder implements View.OnClickListener {

        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView overlayView;
        private TextView labelView;
        private String itemKey;


        private void bindViews() {
            itemLayout = (LinearLayout) findView(R.id.layoutItem);
            iconView = (ImageView) findView(R.id.ivItem);
            overlayView = (TextView) findView(R.id.tvItemOverlay);
            labelView = (TextView) findView(R.id.tvItem);
        }


        ItemViewHolder(View view) {
            super(view);
            bindViews();
            // The whole cell layout takes the tap, not just the icon or label.
            itemLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            activity.handleLink(itemKey);
        }


        void bind(MenuEntry entry) {
            // The icon resource comes from the entry and is compared below to detect the donate
            // cell.
            @DrawableRes int iconId = entry.getIcon(iconView.getContext());
            iconView.setImageResource(iconId);
            labelView.setText(entry.title);
            itemKey = entry.link;
            if (overlayView != null) {
                // The donate item shows the currency symbol over its icon.
                if (iconId == R.drawable.donate && activity.syncData != null) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.setText(activity.syncData.info.currencySymbol);
                } else {
                    // Hidden explicitly because a recycled holder may have shown the overlay for
                    // the donate entry, and also because the donate cell has no symbol before sync
                    // data arrives.
                    overlayView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Maps view types to column spans in the three-column grid: type 0 takes one column and type 1
     * takes all three. Any other type would get -1, but getItemViewType returns only 0 or 1.
     */
    public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            switch (navAdapter.getItemViewType(position)) {
                case 0:
                    return 1;
                case 1:
                    return 3;
            }
            return -1;
        }
    }


    /**
     * Wraps the menu entries array as given and fixes both cell layouts from the colour scheme
     * when it is constructed. The light scheme's full-span cell uses a footer-styled layout.
     */
    public class NavAdapter extends RecyclerView.Adapter {

        private final MenuEntry[] items;
        private final int itemLayoutRes;
        private final int fullSpanLayoutRes;

        NavAdapter(MenuEntry[] entries, ColorScheme colorScheme) {
            this.items = entries;

            switch (colorScheme) {
                case LIGHT:
                    itemLayoutRes = R.layout.item_grid_light;
                    fullSpanLayoutRes = R.layout.item_grid_full_span_light_footer;
                    break;
                case NORMAL:
                default:
                    itemLayoutRes = R.layout.item_grid;
                    fullSpanLayoutRes = R.layout.item_grid_full_span;
                    break;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v;
            // Type 1 marks the lone last item from getItemViewType, which gets the full-span
            // layout; every other position gets the normal cell.
            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(fullSpanLayoutRes, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            }
            return new ItemViewHolder(v);
        }


        public void bindItem(ItemViewHolder holder, int position) {
            holder.bind(items[position]);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }


        @Override
        public int getItemCount() {
            return items.length;
        }


        // A last item that would sit alone in its row spans the full width.
        @Override
        public int getItemViewType(int position) {
            // With 7 entries, 7 % 3 is 1, so position 6 is type 1 and fills the last row. With 8
            // entries, the last row holds two type 0 cells.
            if (items.length % 3 == 1 && position == items.length - 1) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
