/*
 * Lists diagnosis codes for one chapter when BAB and NAMABAB arguments are present, or for the
 * whole code table with a live text filter when they are not. On first launch it seeds both tables
 * from raw resources, guarded by the status flag in the GUDANG preferences. Tapping a row saves
 * its _id under idFav in the GUDANG1 preferences, and showAlertDialog reads that id back to show
 * the code's details with a favorite toggle. The heart icon navigates to the Favorite list. The
 * DbAdapter opened in onCreateView is shared by the list, the filter and the dialog, and is closed
 * in onDestroyView.
 */
package com.taldezo.icd11;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Code extends Fragment {
    DbAdapter db;
    SimpleCursorAdapter adapter;
    TextView nama1,kode1,bab1, txtclose;
    public static Code newInstance() {
        Code fragment = new Code();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.code, container, false);
        db = new DbAdapter(getContext());
        db.open();
        // Fill the database from the raw resources on first launch
        SharedPreferences data = getActivity().getSharedPreferences("GUDANG", Context.MODE_PRIVATE);
        int status = data.getInt("status",0);
        // A status of 0 means seeding has not finished. insert stores 1 once it has read its file,
        // so codes are loaded before chapters and later launches skip both.
        if(status == 0) {
            db.insert(getContext());
            db.insertChapter(getContext());
        }
        ListView listView;
        // Arguments exist only when Chapter opened this fragment; in that mode the search box and
        // favorite icon are hidden.
        if (getArguments() != null) {
            String BAB = getArguments().getString("BAB");
            String namabab = getArguments().getString("NAMABAB");
            EditText editText = view.findViewById(R.id.myFilter);
            editText.setVisibility(View.GONE);

            ImageView fav = view.findViewById(R.id.favcode);
            fav.setVisibility(View.GONE);

            listView = view.findViewById(R.id.listView1);
            int[] to = new int[]{
                    R.id.txtname,
                    R.id.txtnumber
            };
            String[] from = new String[]{
                    "kode",
                    "nama"
            };
            // An empty or null BAB makes this return every code, the same as the unfiltered
            // branch.
            Cursor cursor = db.fetchCodeFromChapter(BAB);
            adapter = new SimpleCursorAdapter(getContext(), R.layout.liststyle, cursor, from, to, 0);
            listView.setAdapter(adapter);

            // For example, 25 matching rows produce " 25 codes" next to "CHAPTER " plus the
            // chapter number.
            String jml = String.valueOf(cursor.getCount());
            String bab = "CHAPTER "+BAB;
            TextView nobab = view.findViewById(R.id.nobab);
            nobab.setText(bab);
            jml = " "+jml+" codes";
            TextView jumlah = view.findViewById(R.id.jumlah);
            jumlah.setText(jml);
            TextView namababText = view.findViewById(R.id.namabab);
            namababText.setText(namabab);
        }
        else
        {
            TextView nobab = view.findViewById(R.id.nobab);
            nobab.setText("CODE / DIAGNOSIS");
            TextView namababText = view.findViewById(R.id.namabab);
            namababText.setVisibility(View.GONE);
            listView = view.findViewById(R.id.listView1);
            int[] to = new int[]{
                    R.id.txtname,
                    R.id.txtnumber
            };
            String[] from = new String[]{
                    "kode",
                    "nama"
            };
            Cursor cursor = db.fetchAllData();
            adapter = new SimpleCursorAdapter(getContext(), R.layout.liststyle, cursor, from, to, 0);
            listView.setAdapter(adapter);
        }

        // The listener is attached in both modes, but in chapter mode the box is hidden, so it
        // receives no typing.
        EditText myFilter = view.findViewById(R.id.myFilter);

        myFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filtering runs the FilterQueryProvider below off the UI thread and swaps the
                // adapter's cursor for the result, so each keystroke queries the database again.
                adapter.getFilter().filter(s.toString());
            }
        });

        // The filter searches the whole code table. Typing "a1" becomes the pattern "%a1%" matched
        // against nama or kode, and empty text brings back every row.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence charSequence) {
                return db.fetchdataby2filter(charSequence.toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String kodefav,namafav;
            int idfav, sttsfav;
            SimpleCursorAdapter adapter;
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                idfav = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // Only a positive id is saved; otherwise the dialog shows whatever id was stored
                // before.
                if(idfav > 0) {
                    SharedPreferences data = getActivity().getSharedPreferences("GUDANG1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = data.edit();
                    editor.putInt("idFav", idfav);
                    // commit writes synchronously, so showAlertDialog reads the new id on the next
                    // line rather than a stale one.
                    editor.commit();
                }
                showAlertDialog();
            }
        });

        ImageView favcode = view.findViewById(R.id.favcode);
        favcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replacing without addToBackStack means Back does not return to this list.
                Favorite fragment1 = Favorite.newInstance();
                FragmentManager fragmentManager1 = getFragmentManager();
                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
                transaction1.replace( R.id.frame_layout, fragment1 );
                transaction1.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
                transaction1.commit();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in onCreateView, which is the database the adapter's cursor
        // comes from.
        db.close();
    }
    /**
     * Builds the detail dialog for the code whose _id is stored under idFav, defaulting to 0 when
     * nothing was stored. It reads the row once, closes the cursor, and keeps the values in final
     * locals that the listeners use.
     */
    public void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.details_code, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        SharedPreferences data = getActivity().getSharedPreferences("GUDANG1", Context.MODE_PRIVATE);
        final int idfav = data.getInt("idFav",0);

            // fetchStatusFavorite leaves the cursor on its first row, so the columns can be read
            // without moving it.
            Cursor cursor = db.fetchStatusFavorite(idfav);
            final String kode = cursor.getString(cursor.getColumnIndexOrThrow("kode"));
            final String nobab = cursor.getString(cursor.getColumnIndexOrThrow("nobab"));
            final String namabab = cursor.getString(cursor.getColumnIndexOrThrow("namabab"));
            final String nama = cursor.getString(cursor.getColumnIndexOrThrow("nama"));
            int fav = cursor.getInt(cursor.getColumnIndexOrThrow("fav"));
            cursor.close();

            // Toggling the favorite state reopens the dialog with the new state
            if (fav == 1) {
                TextView fav1 = view.findViewById(R.id.fav);
                fav1.setText("My Favorite");
                ImageView fav2 = view.findViewById(R.id.favorite);
                fav2.setImageResource(R.drawable.health);
                LinearLayout favbox = view.findViewById(R.id.favbox);
                favbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The update happens before the dialog is rebuilt, so the new dialog reads
                        // fav 0 and offers Add to Favorite; the old dialog is then cancelled.
                        db.updateFav(0,idfav);
                        showAlertDialog();
                        dialog.cancel();
                    }
                });
            } else {
                TextView fav1 = view.findViewById(R.id.fav);
                fav1.setText("Add to Favorite");
                ImageView fav2 = view.findViewById(R.id.favorite);
                fav2.setImageResource(R.drawable.catatan);
                LinearLayout favbox = view.findViewById(R.id.favbox);
                favbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets fav to 1 first so the reopened dialog shows the My Favorite state.
                        db.updateFav(1,idfav);
                        showAlertDialog();
                        dialog.cancel();
                    }
                });
            }
            bab1 = view.findViewById(R.id.bab);
            // For nobab "1" and its chapter name, this shows "Chapter 1:" with the name on the
            // next line.
            bab1.setText("Chapter "+nobab+":\n"+namabab);
            kode1 = view.findViewById(R.id.kode);
            kode1.setText(kode);
            nama1 = view.findViewById(R.id.nama);
            nama1.setText(nama);

        // These view fields are reassigned on each call, so they hold the views of the most recent
        // dialog.
        txtclose = view.findViewById(R.id.txtclose);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
