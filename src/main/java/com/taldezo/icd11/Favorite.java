/*
 * Lists only the codes whose fav flag is 1 and shows the same detail dialog as Code when a row is
 * tapped. The tapped _id is passed through the idFav entry of the GUDANG1 preferences, which
 * showAlertDialog reads back. Toggling the favorite in the dialog updates the row and rebuilds the
 * dialog. The list underneath keeps its old cursor until the close button replaces this fragment
 * with a fresh one. The DbAdapter lives from onCreateView to onDestroyView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Favorite extends Fragment{
    DbAdapter db;
    SimpleCursorAdapter adapter;
    TextView nama1,kode1,bab1, txtclose;
    public static Favorite newInstance() {
        Favorite fragment = new Favorite();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite, container, false);
        db = new DbAdapter(getContext());
        db.open();
        ListView listView = view.findViewById(R.id.listView1);

        int[] to = new int[]{
                R.id.txtname,
                R.id.txtnumber
        };
        String[] from = new String[]{
                "kode",
                "nama"
        };
        // The cursor is fetched once, so rows removed from favorites stay visible until the
        // fragment is recreated.
        Cursor cursor = db.fetchFavorite();
        adapter = new SimpleCursorAdapter(getContext(), R.layout.liststyle_fav, cursor, from, to, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            String kodefav,namafav;
            int idfav, sttsfav;
            SimpleCursorAdapter adapter;
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                idfav = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // Only positive ids are stored; otherwise the dialog falls back to the previously
                // saved id.
                if(idfav > 0) {
                    SharedPreferences data = getActivity().getSharedPreferences("GUDANG1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = data.edit();
                    editor.putInt("idFav", idfav);
                    // commit is synchronous, so the dialog opened next reads this id.
                    editor.commit();
                }
                showAlertDialog();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the open in onCreateView.
        db.close();
    }
    /**
     * Reads idFav (0 if none was ever saved), loads that row and fills the detail layout. The
     * listeners keep the row id and the dialog as final locals.
     */
    public void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.details_code, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        SharedPreferences data = getActivity().getSharedPreferences("GUDANG1", Context.MODE_PRIVATE);
        final int idfav = data.getInt("idFav",0);

        // The cursor arrives on its first row, and all values are copied out before it is closed.
        Cursor cursor = db.fetchStatusFavorite(idfav);
        final String kode = cursor.getString(cursor.getColumnIndexOrThrow("kode"));
        final String nobab = cursor.getString(cursor.getColumnIndexOrThrow("nobab"));
        final String namabab = cursor.getString(cursor.getColumnIndexOrThrow("namabab"));
        final String nama = cursor.getString(cursor.getColumnIndexOrThrow("nama"));
        int fav = cursor.getInt(cursor.getColumnIndexOrThrow("fav"));
        cursor.close();

        if (fav == 1) {
            TextView fav1 = view.findViewById(R.id.fav);
            fav1.setText("My Favorite");
            ImageView fav2 = view.findViewById(R.id.favorite);
            fav2.setImageResource(R.drawable.health);
            LinearLayout favbox = view.findViewById(R.id.favbox);
            favbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing fav before rebuilding makes the new dialog show Add to Favorite;
                    // the old one is then dismissed.
                    db.updateFav(0,idfav);
                    showAlertDialog();
                    dialog.dismiss();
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
                    // Setting fav to 1 first makes the reopened dialog show My Favorite.
                    db.updateFav(1,idfav);
                    showAlertDialog();
                    dialog.dismiss();
                }
            });
        }
        bab1 = view.findViewById(R.id.bab);
        // For nobab "1" this reads "Chapter 1:" followed by the chapter name on a new line.
        bab1.setText("Chapter "+nobab+":\n"+namabab);
        kode1 = view.findViewById(R.id.kode);
        kode1.setText(kode);
        nama1 = view.findViewById(R.id.nama);
        nama1.setText(nama);

        txtclose = view.findViewById(R.id.txtclose);
        // Closing is the only path here that refreshes the list.
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reload the list so removed favorites disappear
                Favorite fragment1 = Favorite.newInstance();
                FragmentManager fragmentManager1 = getFragmentManager();
                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
                // Without addToBackStack, Back does not return to the old copy of this list.
                transaction1.replace( R.id.frame_layout, fragment1 );
                transaction1.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
                transaction1.commit();

            }
        });
        dialog.show();
    }
}
