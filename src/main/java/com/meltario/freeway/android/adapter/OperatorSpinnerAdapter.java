/*
 * Feeds a spinner on the top-up screen with operators, showing each operator's name and id in a
 * custom row.
 */
package com.meltario.freeway.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vms.com.vn.mobifonego.R.id;
import vms.com.vn.mobifonego.R.layout;

import com.meltario.freeway.android.ui.TopUpActivity;

import java.util.List;

public class OperatorSpinnerAdapter extends BaseAdapter {

    private Activity activity;
    private List<Operator> operators;
    private LayoutInflater inflater;

    /**
     * Takes the top-up activity and fetches its layout inflater once, for reuse by every row.
     */
    public OperatorSpinnerAdapter(TopUpActivity topUpActivity,
            List<Operator> operators) {
        activity = topUpActivity;
        this.operators = operators;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View createRow(int position, View convertView, ViewGroup parent) {
        // convertView is not used, so each call inflates a fresh row and sets both texts from the
        // operator at that position.
        View row = inflater.inflate(
                layout.operator_custom_spinner_rows,
                parent, false);
        TextView operator_name = (TextView) row
                .findViewById(id.operator_name);
        TextView operator_id = (TextView) row.findViewById(id.operator_id);
        operator_name.setText(operators.get(position).getName());
        operator_id.setText(operators.get(position).getId());
        return row;

    }

    @Override
    public int getCount() {
        return operators.size();
    }

    @Override
    public Object getItem(int position) {
        return operators.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every operator reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's default getDropDownView calls getView, so the dropdown list uses the same
        // row layout as the closed spinner.
        return createRow(position, convertView, parent);
    }
}
