/*
 * Shows every chapter from the chapter table in a list. Tapping a row swaps the main frame to a
 * Code fragment for that chapter. The chapter number and name travel as the BAB and NAMABAB
 * arguments, which Code uses to choose its chapter mode. The DbAdapter is opened when the view is
 * built and closed when it is destroyed, so the cursor is only read while the view exists.
 */
package com.taldezo.icd11;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Chapter extends Fragment {
    DbAdapter db;
    SimpleCursorAdapter adapter;
    public static Chapter newInstance() {
        Chapter fragment = new Chapter();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chapter, container, false);
        db = new DbAdapter(getContext());
        db.open();

        ListView listView = view.findViewById(R.id.listView_chapter);

        // The two arrays pair by index: the nobab column fills txtname and namabab fills
        // txtnumber.
        int[] to = new int[]{
                R.id.txtname,
                R.id.txtnumber
        };
        String[] from = new String[]{
                "nobab",
                "namabab"
        };
        // SimpleCursorAdapter needs an _id column, which SELECT * supplies from the chapter table.
        Cursor cursor = db.fetchAllChapterData();
        adapter = new SimpleCursorAdapter(getContext(), R.layout.liststyle_chapter, cursor, from, to, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            TextView txtclose;
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The adapter returns its cursor moved to the tapped row, so the column reads
                // below come from that chapter.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                int columnNOBAB = cursor.getColumnIndexOrThrow("nobab");
                int columnNAMABAB = cursor.getColumnIndexOrThrow("namabab");

                String BAB = cursor.getString(columnNOBAB);
                String NAMABAB = cursor.getString(columnNAMABAB);

                // Open the code list of the selected chapter
                Code fragment = new Code();
                Bundle arguments = new Bundle();
                arguments.putString( "BAB", BAB );
                arguments.putString( "NAMABAB", NAMABAB );
                fragment.setArguments(arguments);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                transaction1.replace(R.id.frame_layout, fragment);
                transaction1.commit();

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onCreateView; each new view opens a fresh helper.
        db.close();
    }

}
