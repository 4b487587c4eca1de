/*
 * Binds a list of ProductItem objects to rows built from the product_item layout, showing each
 * item's name, unit and value as formatted text. A click on a row's icon is passed to the
 * registered OnItemClickListener with the row's current position, so the caller can delete that
 * item. Each holder keeps the listener it was given when created, so the listener should be set
 * before rows are built. The adapter keeps the caller's list itself, so changes to it show after
 * the adapter is notified.
 */
package com.cylania.cylania.Product;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylania.cylania.R;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private ArrayList<ProductItem> products;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void OnDeleteClick(int position);
    }
    /**
     * Holders already created keep the listener they got earlier, because onCreateViewHolder
     * passes mListener only at creation.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder{
        public TextView name;
        public TextView price_unit;
        public TextView price;

        public ImageView icon;

        public ProductViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            price_unit = itemView.findViewById(R.id.price_unit);
            price = itemView.findViewById(R.id.price);
            icon = itemView.findViewById(R.id.icon);

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at click time rather than stored at bind time. It
                        // is NO_POSITION while the row is being removed or laid out again, and
                        // such clicks are ignored instead of reporting an outdated index.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.OnDeleteClick(position);
                        }
                    }
                }
            });

        }
    }
    public ProductAdapter(ArrayList<ProductItem> productList){
        products = productList;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_item, viewGroup, false);
        return new ProductViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder productViewHolder, int position) {
        ProductItem currentItem = products.get(position);
        productViewHolder.name.setText(currentItem.getName());
        productViewHolder.price_unit.setText(currentItem.getUnit());
        // getValue and getUnit return Strings, so setText shows them as text; an int here would be
        // taken as a resource ID.
        productViewHolder.price.setText(currentItem.getValue());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
