/*
 * Binds Provider entries to rows showing a provider name and icon. getView inflates and caches the
 * row views on first use. For each position it sets the name, shows a grey placeholder bitmap and,
 * when the provider has an image address, asks Glide to load it into the icon. A Glide listener
 * puts the placeholder back if that load fails, so a failed load leaves the placeholder showing.
 */
package com.example.redhat.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.redhat.R;
import com.example.redhat.models.Provider;

import java.util.ArrayList;

public class ProvidersAdapter extends ArrayAdapter<Provider> implements Filterable {

    /**
     * Must be an Activity, because getView casts it to get a LayoutInflater; any other Context
     * throws ClassCastException.
     */
    private Context context;
    private int layoutResId;
    private ArrayList<Provider> providers;
    private ArrayList<Provider> tempProviders;

    public ProvidersAdapter(Context context, int layoutResourceId, ArrayList<Provider> providers) {
        super(context, layoutResourceId, providers);
        this.context = context;
        this.layoutResId = layoutResourceId;
        // Both fields and ArrayAdapter share this one list object; no copy is made.
        this.providers = providers;
        this.tempProviders = providers;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View row, @NonNull ViewGroup parent) {

        ViewHolder holder;

        // Inflation and findViewById run only for a fresh row; recycled rows take their cached
        // holder from the tag.
        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.providerName = row.findViewById(R.id.provider_name);
            holder.providerIcon = row.findViewById(R.id.provider_icon);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Guards against a position beyond the list by returning the row without binding any
        // provider to it.
        if (position < providers.size()) {

            Provider provider = providers.get(position);

            holder.providerName.setText(provider.getProviderName());

            // Placeholder icon until the remote image loads. A recycled row may still be loading
            // the icon of the provider it showed before, so that load is cancelled first.
            Glide.with(context).clear(holder.providerIcon);
            // The placeholder is decoded on every bind and stays in place when the provider has no
            // image address.
            holder.providerIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sim_grey));

            // With a null image address no Glide request starts, so the placeholder set just above
            // remains.
            if (provider.getImg() != null) {
                // The anonymous listener needs an effectively final reference, so the holder is
                // copied into one.
                final ViewHolder finalHolder = holder;
                Glide.with(context)
                        .load(Uri.parse(provider.getImg()))
                        .centerCrop()
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                finalHolder.providerIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sim_grey));
                                // Returning true keeps Glide from passing the failure on to the
                                // target, which would clear the placeholder.
                                return true;
                            }

                            // Returning false lets Glide put the loaded drawable into the icon as
                            // usual.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.providerIcon);
            }
        }

        return row;
    }

    /**
     * Child views of one row, found once at inflation and kept in the row's tag.
     */
    public class ViewHolder {
        TextView providerName;
        ImageView providerIcon;
    }
}
