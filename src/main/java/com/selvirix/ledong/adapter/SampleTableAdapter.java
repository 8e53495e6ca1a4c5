/*
 * Base adapter for a fixed-header table in which every cell is a CheckBox. Subclasses choose each
 * cell's layout and fill the box. getView inflates that layout once per recycled view, finds the
 * box by android.R.id.text1 and caches it in a ViewHolder stored as the view's tag. On every bind
 * it then sets the box's enabled state, its position tag and the subclass content. The check
 * listener is attached only when a view is first inflated, so setTableCheckListener must be called
 * before the table builds its cells.
 */
package com.selvirix.ledong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public abstract class SampleTableAdapter extends BaseTableAdapter {

    private final Context context;

    private final LayoutInflater inflater;


    /**
     * Shared by every cell. It is set on a box only at inflation, so replacing it later leaves
     * recycled cells with the old listener.
     */
    private CompoundButton.OnCheckedChangeListener listener;
    public void setTableCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public SampleTableAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Reuses converView when given and reads its holder back from the tag. This assumes every
     * recycled view was created here with a ViewHolder tag.
     */
    @Override
    public View getView(int row, int column, View converView, ViewGroup parent) {
        ViewHolder mHolder;
        if (converView == null) {
            mHolder = new ViewHolder();
                converView = inflater.inflate(getLayoutResource(row, column), parent, false);
                mHolder.checkbox = (CheckBox) converView.findViewById(android.R.id.text1);
                if(listener != null)
                    mHolder.checkbox.setOnCheckedChangeListener(listener);
                converView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) converView.getTag();
        }


        // Row or column -1 is a header cell, so its box is disabled; every other cell is enabled
        // again because views are recycled.
        if (row == -1|| column == -1) {
            mHolder.checkbox.setEnabled(false);
        }else{
            mHolder.checkbox.setEnabled(true);
        }
        // The tag encodes the position as "row-column", e.g. row 2, column 3 gives "2-3" and the
        // header at row -1, column 0 gives "-1-0". A listener can read it to tell which cell
        // fired.
        mHolder.checkbox.setTag(row+"-"+column);
        setLayoutView(mHolder.checkbox, row, column);
        return converView;
    }

    private void setText(View view, String text) {
        ((CheckBox) view.findViewById(android.R.id.text1)).setText(text);
    }

    public abstract String getCellString(int row, int column);
    public abstract int getLayoutResource(int row, int column);
    public abstract void setLayoutView(CheckBox checkbox, int row, int column);

    /**
     * Holds the cell's box so a bind avoids another findViewById call.
     */
    public class ViewHolder {
        public CheckBox checkbox;
    }
}
