/*
 * Shows the favorites list. The public doctorList of Center items is handed to a FavoritsAdapter
 * inside a vertical RecyclerView, and an empty-state text is revealed if that list has no items
 * when the view is built.
 */
package ir.calvitix.pezikato.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import ir.calvitix.pezikato.R;
import ir.calvitix.pezikato.models.Center;
import ir.calvitix.pezikato.models.Special;
import ir.calvitix.pezikato.utils.FavoritsAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavorite extends Fragment {
    RecyclerView recyclerViewFavorits;
    FavoritsAdapter favoritsAdapter;
    /**
     * Public and initialized empty. Its size at the moment onCreateView runs decides whether the
     * empty text is shown.
     */
    public List<Center> doctorList = new ArrayList<>();
    Special special;


    public FragmentFavorite() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        special = new Special(1, "متخصص مغز");


        TextView tv = (TextView) view.findViewById(R.id.emptyTv);

        recyclerViewFavorits = (RecyclerView) view.findViewById(R.id.recyclerViewFavorits);
        favoritsAdapter = new FavoritsAdapter(doctorList, getContext());
        recyclerViewFavorits.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        recyclerViewFavorits.setAdapter(favoritsAdapter);

        // Checked only once per view creation. When the list has items, emptyTv keeps whatever
        // visibility the layout gives it.
        if (doctorList.size() == 0)
            tv.setVisibility(View.VISIBLE);


        return view;
    }

}
