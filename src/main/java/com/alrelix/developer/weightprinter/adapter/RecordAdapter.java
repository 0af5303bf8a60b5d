/*
 * Shows one WeightRecord per row, by position, from the list the adapter currently holds.
 * setRecords() swaps in a new list and redraws every row. Each bind sets a fresh click listener
 * that looks up the row's position only when tapped. The listener gets 0 as the list it came from.
 */
package com.alrelix.developer.weightprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrelix.developer.weightprinter.R;
import com.alrelix.developer.weightprinter.WeightRecord;
import com.alrelix.developer.weightprinter.listener.ItemClickListener;
import com.alrelix.developer.weightprinter.storage.CommonUtils;

import java.util.ArrayList;

/**
 * Rows of weight records: serial number, date and time, and weight with its unit. A tap on a row
 * tells the listener its position and record.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {
    private final Context context;
    /**
     * Not final, because setRecords() replaces it. Changes a caller makes to the held list show
     * only after a notify call.
     */
    private ArrayList<WeightRecord> records;
    private final ItemClickListener listener;

    public RecordAdapter(Context context, ArrayList<WeightRecord> records, ItemClickListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    public void setRecords(ArrayList<WeightRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecordHolder holder, int position) {
        final WeightRecord record = records.get(position);
        holder.serialText.setText(String.valueOf(record.getSerialNumber()));
        // The stored order yyyy-MM-dd HH:mm:ss is shown day-first as dd-MM-yyyy HH:mm:ss, moving
        // the year after the month.
        holder.dateText.setText(CommonUtils.reformatDate(record.getDate(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"));
        // The weight text and unit are joined with a space, for example "012.345" and "kg" give
        // "012.345 kg".
        holder.weightText.setText(record.getData() + " " + record.getUnit());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than taken from the bound position, because rows can
                // move after binding without being rebound. The record then comes from the current
                // list.
                int position = holder.getAdapterPosition();
                listener.onItemClick(v, position, records.get(position), 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Caches the three text views looked up once per inflated row.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView serialText, dateText, weightText;

        RecordHolder(View view) {
            super(view);
            serialText = (TextView) view.findViewById(R.id.tv_serial);
            dateText = (TextView) view.findViewById(R.id.tv_date_time);
            weightText = (TextView) view.findViewById(R.id.tv_weight);
        }
    }
}
