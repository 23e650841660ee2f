package com.ixsalin.clinisys.panierbloc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixsalin.clinisys.panierbloc.R;
import com.ixsalin.clinisys.panierbloc.model.Clinique;

import java.util.ArrayList;

/**
 * Clinic list of MainActivity: one row_clinique per clinic with its name. The "Autre Cliniques: "
 * row (codCli "111100") separates the favourites from the others and is shown as a header.
 */
public class CliniqueAdapter extends ArrayAdapter<Clinique> {

    private int resource;

    public CliniqueAdapter(Context context, int resource, ArrayList<Clinique> cliniques) {
        super(context, resource, cliniques);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Clinique clinique = getItem(position);
        TextView txtNomCli = view.findViewById(R.id.txtNomCli);
        txtNomCli.setText(clinique.getNomCli());
        // rows are recycled: the style is set on every row
        boolean separateur = "111100".equals(clinique.getCodCli());
        txtNomCli.setTypeface(null, separateur ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundColor(separateur ? Color.parseColor("#E0E0E0") : Color.TRANSPARENT);
        return view;
    }
}
