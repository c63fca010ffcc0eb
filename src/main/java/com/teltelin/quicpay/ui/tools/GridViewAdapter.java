/*
 * Adapts ImageItems to grid cells of the layout passed in, each showing the item's title and its
 * icon loaded through CommomUtil. A tap on a cell starts VoucherChooseActivity with service_id,
 * service_name and the item's type as fromtop, and that screen decides what follows.
 */
package com.teltelin.quicpay.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.activity.VoucherChooseActivity;
import com.teltelin.quicpay.ui.model.ImageItem;

import java.util.ArrayList;

/**
 * The home grid of services. A tap opens VoucherChooseActivity for the service; fromtop carries
 * the service type, so a "topup" service leads to the recharge screen.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private Context context;
    private int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled cell is reused; a new one is inflated only when convertView is null.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        }
        final ImageItem item = getItem(position);
        ImageView image = row.findViewById(R.id.image);
        TextView text = row.findViewById(R.id.text);
        text.setText(item.getTitle());
        CommomUtil.LoadImageWithPicasso(context, image, item.getImage());
        // The listener is set again on every bind, replacing the one from the cell's previous
        // item, so a tap opens the item the cell now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VoucherChooseActivity.class);
                intent.putExtra("service_id", item.getId());
                intent.putExtra("service_name", item.getTitle());
                intent.putExtra("fromtop", item.getType());
                context.startActivity(intent);
            }
        });
        return row;
    }
}
