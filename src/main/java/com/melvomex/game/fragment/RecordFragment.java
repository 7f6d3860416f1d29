/*
 * Shows the records that MapPool keeps in a list and reports a choice to the host through
 * RecordListener. The automatic save is labelled by a string resource rather than by its stored
 * name. A tap on a row passes the row's list position and stored name. In save mode the name field
 * and the new-record button also appear, and the button passes -1 with the trimmed name. The back
 * button closes through the base fragment's closeListener.
 */
package com.melvomex.game.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.game.data.MapPool;
import com.melvomex.magictower.R;

import java.util.List;

/**
 * Lists the saved records (name, time, floor) and reports the one picked. "start_mode" 0 reads a
 * record; any other mode saves, and also takes a new record's name.
 */
public class RecordFragment extends BaseFragment {

    public interface RecordListener extends FragmentCallback2 {
        /**
         * index is the record's place in the list, or -1 for a new name.
         */
        void onRecordSelected(int index, String recordName);
    }

    private RecordListener listener;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        // Throws ClassCastException when the host does not implement RecordListener.
        listener = (RecordListener) callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        // Final so that the click listener reads the same list the adapter shows; the position the
        // list reports indexes this list directly.
        final List<MapPool.Record> records = MapPool.getRecords();

        ListView list = (ListView) view.findViewById(R.id.list);
        // The empty view is shown in place of the list when there are no records.
        list.setEmptyView(view.findViewById(R.id.empty_view));
        list.setAdapter(new ArrayAdapter<MapPool.Record>(getActivity(), R.layout.view_record_item, records) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates a fresh row
                // otherwise. Every text field is set below, so nothing from the row's earlier
                // record remains.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.view_record_item, parent, false);
                // The record whose name equals MapPool.AUTO shows the localized auto-save label,
                // and the others show their own name. The time is formatted as year-month-day
                // hour:minute, and the floor comes from the record's saved game state.
                MapPool.Record record = getItem(position);
                ((TextView) item.findViewById(R.id.record_name)).setText(MapPool.AUTO.equals(record.name)
                        ? getString(R.string.auto_save) : record.name);
                ((TextView) item.findViewById(R.id.record_time)).setText(
                        DateFormat.format("yyyy-MM-dd HH:mm", record.time));
                ((TextView) item.findViewById(R.id.floor)).setText(getString(R.string.floor, record.gameMain.floor));
                return item;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Nothing happens when no host callback was set.
                if (listener != null) listener.onRecordSelected(position, records.get(position).name);
            }
        });

        final EditText nameText = (EditText) view.findViewById(R.id.edit_text);
        View newRecord = view.findViewById(R.id.new_record);
        // Reads start_mode from the arguments, so the fragment must be created with an arguments
        // bundle. A missing key reads as 0 and gives read mode, which hides both the name field
        // and the button.
        int visibility = getArguments().getInt("start_mode") == 0 ? View.GONE : View.VISIBLE;
        nameText.setVisibility(visibility);
        newRecord.setVisibility(visibility);
        newRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString().trim();
                // A blank or whitespace-only name is ignored, so -1 is reported only together with
                // a non-empty name.
                if (!TextUtils.isEmpty(name) && listener != null) listener.onRecordSelected(-1, name);
            }
        });
        view.findViewById(R.id.back).setOnClickListener(closeListener);
        return view;
    }
}
