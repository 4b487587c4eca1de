/*
 * Shows a list of BillItem rows in a RecyclerView, one row per bill, with folio, amount, time and
 * payment method. A row whose getState() is true gets an "ANULADA" label and a red background.
 * Taps reach the caller through OnItemClickListener, which each holder captures when it is
 * created, so setOnItemClickListener must come before the list is first laid out.
 */
package com.cylania.cylania.Bill;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylania.cylania.R;

import java.util.ArrayList;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it directly, so
     * the caller must notify the adapter after changing it.
     */
    private ArrayList<BillItem> bills;
    /**
     * Stays null until setOnItemClickListener is called; holders created while it is null never
     * report taps.
     */
    private OnItemClickListener mListener;

    /**
     * Reports a tap on a whole row with the row's current position.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Must be called before holders are created; each holder keeps the listener it was built with.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    /**
     * Looks up the row's TextViews once per holder so binding only sets text.
     */
    public static class BillViewHolder extends RecyclerView.ViewHolder{
        public TextView folio;
        public TextView monto;
        public TextView hora;
        public TextView metodo_pago;
        public TextView estado;

        /**
         * The listener is captured here, so a later setOnItemClickListener call does not reach
         * holders that already exist.
         */
        public BillViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            folio = itemView.findViewById(R.id.bill_folio);
            monto = itemView.findViewById(R.id.bill_monto);
            hora = itemView.findViewById(R.id.bill_hora);
            metodo_pago = itemView.findViewById(R.id.bill_metodo_pago);
            estado = itemView.findViewById(R.id.bill_estado);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // La posicion se lee al momento del click para que siga siendo correcta
                        // despues de cambios en la lista.
                        int position = getAdapterPosition();
                        // RecyclerView reports NO_POSITION while the row is being removed or
                        // updates are pending; such taps are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public BillAdapter(ArrayList<BillItem> billList){
        bills = billList;
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bill_item, viewGroup, false);
        return new BillViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder billViewHolder, int i) {
        BillItem currentItem = bills.get(i);
        billViewHolder.folio.setText(currentItem.getName());
        // The value is concatenated as-is, so 1500 shows as "$1500" with no thousands separator.
        billViewHolder.monto.setText("$" + currentItem.getValue());
        billViewHolder.hora.setText(currentItem.getFecha());
        billViewHolder.metodo_pago.setText(currentItem.getType());
        // Las boletas anuladas se marcan en rojo; las vigentes no muestran marca.
        if (currentItem.getState()) {
            billViewHolder.estado.setText("ANULADA");
            billViewHolder.estado.setVisibility(View.VISIBLE);
            billViewHolder.itemView.setBackgroundColor(Color.rgb(255, 205, 210));
        } else {
            // Holders are recycled, so the label and tint must be reset here or a valid bill would
            // keep a red row from an earlier annulled one.
            billViewHolder.estado.setText("");
            billViewHolder.estado.setVisibility(View.GONE);
            billViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }
}
