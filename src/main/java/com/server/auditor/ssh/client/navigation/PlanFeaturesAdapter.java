/*
 * RecyclerView adapter that renders a flat list of PlanFeature items as three kinds of rows. Each
 * item's own fields decide its view type, onCreateViewHolder maps that type to a layout and holder
 * class, and onBindViewHolder hands the item to that holder's bind. Header rows show their header
 * text, premium rows show a title, a subtitle and a colored or gray check icon, and regular rows
 * bind nothing and act as spacers.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.List;

public class PlanFeaturesAdapter extends RecyclerView.Adapter<PlanFeaturesAdapter.FeatureViewHolder> {

    /**
     * Kept by reference, not copied: the caller's list is the data source, so later changes to it
     * need a notify call before they show.
     */
    private List<PlanFeature> features;

    public PlanFeaturesAdapter(List<PlanFeature> features) {
        this.features = features;
        // Stable ids are the positions themselves (see getItemId), so an item's id changes if rows
        // are inserted or removed before it.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        holder.bind(features.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return features.get(position).getViewType();
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeatureViewHolder featureViewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View headerItemView = inflater.inflate(R.layout.header_features, parent, false);

        // Type 0 (a spacer or an incomplete row) gets the regular layout, 1 gets the premium
        // layout, and any other value, in practice -1 from a header, gets the header holder.
        if (viewType == 0) {
            View regularFeatureItemView = inflater.inflate(R.layout.regular_feature_item_layout, parent, false);
            featureViewHolder = new RegularFeatureViewHolder(regularFeatureItemView);
        } else if (viewType == 1) {
            View premiumFeatureItemView = inflater.inflate(R.layout.premium_feature_item_layout, parent, false);
            featureViewHolder = new PremiumFeatureViewHolder(premiumFeatureItemView);
        } else {
            featureViewHolder = new HeaderViewHolder(headerItemView);
        }

        return featureViewHolder;
    }

    public abstract static class FeatureViewHolder extends RecyclerView.ViewHolder {

        FeatureViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Runs on every bind, including for recycled holders, so implementations must set every
         * view they show rather than rely on what a previous row left.
         */
        protected abstract void bind(PlanFeature feature);
    }

    public static class PremiumFeatureViewHolder extends FeatureViewHolder {

        TextView title;
        TextView subtitle;
        ImageView checkerIcon;

        public PremiumFeatureViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            checkerIcon = (ImageView) itemView.findViewById(R.id.checker_icon);
        }

        @Override
        protected void bind(PlanFeature feature) {
            title.setText(feature.getTitle());
            subtitle.setText(feature.getSubtitle());
            // Both icons are set explicitly so a recycled holder never keeps the previous row's
            // icon.
            if (feature.isChecked()) {
                checkerIcon.setImageResource(R.drawable.ic_checker_circle);
            } else {
                checkerIcon.setImageResource(R.drawable.ic_checker_circle_gray);
            }
        }
    }

    public static class RegularFeatureViewHolder extends FeatureViewHolder {

        public RegularFeatureViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Nothing to bind, since spacer rows carry no data.
         */
        @Override
        protected void bind(PlanFeature feature) {

        }
    }

    public static class HeaderViewHolder extends FeatureViewHolder {

        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout must contain a TextView with the platform id text1; otherwise
            // headerText is null and bind fails.
            headerText = (TextView) itemView.findViewById(android.R.id.text1);
        }

        @Override
        protected void bind(PlanFeature feature) {
            headerText.setText(feature.getHeader());
        }
    }

    /**
     * Row model with no setters; the factory used decides which fields are set and so which view
     * type the row gets.
     */
    public static final class PlanFeature {

        private String header;
        private String title;
        private String subtitle;
        private boolean checked;

        /**
         * Private so rows can only be built through the three factories below.
         */
        private PlanFeature() {
        }

        public static PlanFeature createHeader(String headerTitle) {
            PlanFeature planFeature = new PlanFeature();
            planFeature.header = headerTitle;
            return planFeature;
        }

        public static PlanFeature create(String title, String subtitle, boolean checked) {
            PlanFeature planFeature = new PlanFeature();
            planFeature.title = title;
            planFeature.subtitle = subtitle;
            planFeature.checked = checked;
            return planFeature;
        }

        public static PlanFeature createSpacer() {
            return new PlanFeature();
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getHeader() {
            return header;
        }

        // -1 for a header, 1 for a premium feature, 0 for a spacer
        public int getViewType() {
            if (!TextUtils.isEmpty(header))
                return -1;

            // A row needs both strings to count as premium: create("Sync", "", true) has an empty
            // subtitle, falls through to 0 and renders as a spacer. A header wins over everything
            // because it is checked first.
            if (!TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(title))
                return 1;

            return 0;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
