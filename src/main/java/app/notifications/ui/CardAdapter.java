/*
 * Shows a list of image cards: every position uses one view type and one layout, but only
 * TemplateItem entries get an image and a click handler, while other objects in the mixed list are
 * left unbound. Each card's thumbnail is loaded with Glide from the template's originalImageThumb,
 * with a loader drawable shown until it arrives. Tapping a card passes the whole item list and the
 * card's index to the OnCardClickListener.
 */
package app.notifications.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renvevia.os16.R;

import java.util.ArrayList;

import model.TemplateItem;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    private ArrayList<Object> items;
    public OnCardClickListener listener;

    public CardAdapter(Activity activity, ArrayList<Object> items, OnCardClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means onCreateViewHolder always builds a CardViewHolder, which keeps
        // the cast below valid.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Recycling is turned off for each bound holder.
        holder.setIsRecyclable(false);
        if (items.get(position) instanceof TemplateItem) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;

            TemplateItem template = (TemplateItem) items.get(position);
            cardViewHolder.bind(position, items);
            // Glide centre-crops the image and skips the fade, so a card switches straight from
            // the loader to the image.
            RequestBuilder<Drawable> builder = Glide.with(activity)
                    .load(template.originalImageThumb)
                    .thumbnail(Glide.with(activity)
                            .load(R.drawable.loader2))
                    .centerCrop();
            builder = builder.dontAnimate();
            builder.into(cardViewHolder.imageView);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardone, parent, false);
        return new CardViewHolder(view);

    }

    public interface OnCardClickListener {
        void onItemClick(ArrayList<Object> item, int position);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout container;


        public CardViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            container = itemView.findViewById(R.id.main);

        }

        public void bind(final int position, ArrayList<Object> item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the full mixed list, so the receiver has to check the type of the
                    // item at position.
                    listener.onItemClick(item, position);
                }
            });
        }
    }
}
