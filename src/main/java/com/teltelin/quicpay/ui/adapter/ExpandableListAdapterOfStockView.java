/*
 * Feeds an expandable list where each group is a header row built from a list of strings and each
 * child is a row of at least three strings, inflated from the stock_view layout. Group rows show
 * header entries 0 and 1. Children are found in the map by the header's entry 0, so every header's
 * first entry must be a key in the child map or getChild and getChildrenCount fail. Both view
 * methods reuse the convertView passed in and inflate only when it is null.
 */
package com.teltelin.quicpay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapterOfStockView extends BaseExpandableListAdapter {

    private Context _context;

    /**
     * Each inner list needs at least two strings: index 0 is the title and the child-map key, and
     * index 1 is the stock value that getGroup returns.
     */
    private List<List<String>> _listDataHeader; // header titles

    // child data keyed by the first entry of each header
    private HashMap<String, List<List<String>>> _listDataChild;
    int Globle;
    DatabaseHandler db;
    public ExpandableListAdapterOfStockView(Context context,  List<List<String>> listDataHeader,
                                            HashMap<String, List<List<String>>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        db = new DatabaseHandler(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // A header whose key is absent from the map makes get(key) return null, and the next get
        // then throws a NullPointerException.
        String key =_listDataHeader.get(groupPosition).get(0);
        return  this._listDataChild.get(key).get(childPosititon);


    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

         // Child entries map in order to denomination, qty and stock, so a row with fewer than
         // three strings throws IndexOutOfBoundsException below.
         List<String> child = (List<String>) getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the root layout params of stock_view are not
                // resolved against the list.
                convertView = infalInflater.inflate(R.layout.stock_view, null);
            }

          // the first child row is highlighted
          LinearLayout container=convertView.findViewById(R.id.contianer2);
          // Both branches set a background, so a recycled view that was row 0 does not keep the
          // highlight when it is reused for another position.
          if(childPosition==0){
              container.setBackgroundResource(R.color.status_bar);
          }else{
              container.setBackgroundResource(R.color.white);
          }

        TextView tv_denomi = (TextView) convertView
                .findViewById(R.id.denomination);
        TextView tv_used = (TextView) convertView
                .findViewById(R.id.qty);
        TextView tv_stock = (TextView) convertView
                .findViewById(R.id.stock);

        tv_denomi.setText(child.get(0));
        tv_used.setText(child.get(1));
        tv_stock.setText(child.get(2));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same key lookup as getChild, so an empty mapped list gives a group that expands
        // to nothing.
        String key= _listDataHeader.get(groupPosition).get(0);
        return this._listDataChild.get(key).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns entry 1, the stock value, not the title at entry 0.
        return this._listDataHeader.get(groupPosition).get(1);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.stock_view_list_group,
                    null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.headertitle);
        TextView tv_stock = (TextView) convertView
                .findViewById(R.id.stock);
        // For a header ["A", "12"], the title shows A and the stock field shows 12.
        lblListHeader.setText(_listDataHeader.get(groupPosition).get(0));
        tv_stock.setText(_listDataHeader.get(groupPosition).get(1));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

   @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
   }

}
