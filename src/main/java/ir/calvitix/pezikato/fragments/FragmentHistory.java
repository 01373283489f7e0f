/*
 * Shows the reservation history. reserveList feeds a ReservesAdapter in a vertical RecyclerView,
 * and an empty-state text is made visible if the list is empty when the view is built.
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
import ir.calvitix.pezikato.models.Doctor;
import ir.calvitix.pezikato.models.Reserve;
import ir.calvitix.pezikato.models.Special;
import ir.calvitix.pezikato.models.User;
import ir.calvitix.pezikato.utils.ReservesAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentHistory extends Fragment {
    RecyclerView recyclerViewReserves;
    /**
     * Public and starts empty. The adapter is constructed with this same list reference, and the
     * list's size at view creation decides the empty text.
     */
    public List<Reserve> reserveList = new ArrayList<>();

    Doctor doctor;
    Special special;
    User user;

    ReservesAdapter reservesAdapter;

    public FragmentHistory() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        TextView tv = (TextView) view.findViewById(R.id.emptyTv);

        recyclerViewReserves = (RecyclerView) view.findViewById(R.id.recyclerViewReserves);
        reservesAdapter = new ReservesAdapter(reserveList, getContext());
        // The third argument, false, keeps the rows in normal top-to-bottom order rather than
        // reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerViewReserves.setLayoutManager(linearLayoutManager);
        recyclerViewReserves.setAdapter(reservesAdapter);

        // Evaluated only here, so items added after the view exists do not hide the text again.
        // When the list has items, emptyTv keeps the visibility set in the layout.
        if (reserveList.size() == 0)
            tv.setVisibility(View.VISIBLE);

        return view;
    }

}
